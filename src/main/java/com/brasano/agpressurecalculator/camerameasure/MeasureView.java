package com.brasano.agpressurecalculator.camerameasure;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Image view showing a picture with measure points. The user can move and zoom the image.
 */
public class MeasureView extends ImageView {

    /**
     * Image size in pixels. onMeasure sets it to the drawable's intrinsic size when a drawable
     * with non-zero width is present, otherwise to the view's measured size. Points and drag
     * limits are all expressed against these bounds.
     */
    protected int imageWidth = 0;
    protected int imageHeight = 0;

    protected static float edgeRatio = 0.03f;


    protected static float defaultSize = 22f; //default size in dp


    protected static float touchRadiusDp = 20f; //radius for touch recognition in dp


    /**
     * Matrix applied to the image; drags and double taps change it, and every measure resets it to
     * initMatrix.
     */
    protected Matrix currentMatrix = new Matrix();

    /**
     * Snapshot taken at finger down; each move rebuilds currentMatrix from it, so offsets are
     * totals since the touch began, not increments.
     */
    protected Matrix startMatrix = new Matrix();


    protected int touchMode = 0; //0=nothing, 1=drag, 2=pinch, 3=point-drag


    protected boolean fitToBounds = true;

    protected PointF touchDownPoint = new PointF(); //for translate

    protected PointF pinchCenter = new PointF(); //for pinch-zoom
    protected float pinchDistance = 1;

    protected float[] pinchCoords = null; // finger coordinates

    private GestureDetector gestureDetector;

    /**
     * Fit-to-view matrix, rebuilt on every measure; drag limits and the double-tap toggle are
     * measured against it.
     */
    Matrix initMatrix = new Matrix();

    private static float minScale = 1f;

    private static float maxScale = 5f;

    private static float doubleTapScale = 2.5f;

    private int pointsNumber = 8;

    /**
     * Index i is the same point in points, pointsOnView and relativePoints; the three lists are
     * meant to stay in step.
     */
    protected ArrayList<PointF> points = new ArrayList<>();

    protected ArrayList<PointF> pointsOnView = new ArrayList<>(); //points converted for current matrix

    protected ArrayList<PointF> relativePoints = new ArrayList<>(); //points relative to the image size, from 0 to 1


    /**
     * -1 means no point is selected.
     */
    protected int selectedIndex = -1;

    protected PointF selectedPoint = new PointF();

    protected float pointRadiusRatio = 0.035f;

    protected boolean resetPointsOnStart = true;

    public MeasureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        gestureDetector = new GestureDetector(context, new GestureListener());

    }

    public MeasureView(Context context, AttributeSet attrs) {
        super(context, attrs);

        gestureDetector = new GestureDetector(context, new GestureListener());
    }

    /**
     * coords is interleaved x,y and must have even length, or the read of coords[i + 1] runs past
     * the end. The target list is replaced, not appended to.
     */
    private static void fillPointsFromArray(float[] coords, ArrayList<PointF> points) {
        points.clear();

        for (int i = 0; i < coords.length; i += 2) {
            points.add(new PointF(coords[i], coords[i + 1]));
        }
    }

    /**
     * Inverse of fillPointsFromArray: [(1,2),(3,4)] becomes [1,2,3,4].
     */
    private static float[] pointsToArray(ArrayList<PointF> points) {
        float[] coords = new float[points.size() * 2];

        for (int i = 0; i < points.size(); i++) {
            coords[2 * i] = points.get(i).x;
            coords[2 * i + 1] = points.get(i).y;
        }

        return coords;
    }

    /**
     * Reset the points to default positions, relative positions, & mapped
     * points on the view
     */
    private void resetPoints() {
        points.clear();
        pointsOnView.clear();
        relativePoints.clear();

        // Integer division before the float conversion: width 905 with 8 points gives a step of
        // 100, so points sit at x = 100..800. relStep is 1/9 for 8 points.
        float expLeftStep = imageWidth / (pointsNumber + 1);
        float relStep = (float) 1 / (pointsNumber + 1);
        for (int i = 0; i < pointsNumber; i++) {
            points.add(new PointF((i + 1) * expLeftStep, imageHeight / 2));
            pointsOnView.add(new PointF());
            relativePoints.add(new PointF((i + 1) * relStep, 0.5f));
        }
        // Must run after both lists are refilled so pointsOnView has one entry per point.
        mapPointsToView(); //update pointsInView
    }

    /**
     * From density-independent pixels to pixels
     */
    protected final int dpToPx(float dp) {
        // Adding 0.5 before truncation rounds to nearest: 20 dp at density 2.625 is 52.5, giving
        // 53 px.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }


    /**
     * Map points to the current matrix
     */
    protected final void mapPointsToView() {
        float[] coords = pointsToArray(points);

        Matrix m = getImageMatrix();
        if (m != null) {
            m.mapPoints(coords);

            fillPointsFromArray(coords, pointsOnView);
        }
    }

    /**
     * index must be below relativePoints.size(); x and y are fractions of the image size.
     * Image-pixel points are rebuilt from these only at the next onMeasure.
     */
    public final void setRelativePoint(final int index, final float x, final float y) {
        relativePoints.get(index).set(x, y);
    }

    /**
     * Hook for subclasses, called after the image is drawn so the overlay sits on top of it.
     */
    protected void onDrawOverlay(Canvas canvas) {

    }


    /**
     * Get the height of the image in pixels
     *
     * @return imageHeight
     */
    public int getImageHeightMV() {
        return imageHeight;
    }

    /**
     * Get the width of the image in pixels
     *
     * @return imageWidth
     */
    public int getImageWidthMV() {
        return imageWidth;
    }

    /**
     * Get the array list of points in image coordinates
     *
     * @return The points in image coordinates
     */
    public ArrayList<PointF> getPoints() {
        // Returns the live list, not a copy; changes by the caller show up in the view.
        return points;
    }

    /**
     * Get the number of points used for this image
     *
     * @return Points number
     */
    public int getPointsNumber() {
        return points.size();
    }

    /**
     * Get the array list of points in view coordinates
     *
     * @return The points in view coordinates
     */
    public ArrayList<PointF> getPointsOnView() {
        return pointsOnView;
    }


    /**
     * Get the array list of points relative to the pic width and height
     *
     * @return The points relative to the image size
     */
    public ArrayList<PointF> getRelativePoints() {
        return relativePoints;
    }


    /**
     * Get the initial scale applied to the image, in the x axis
     *
     * @return Initial scale, in the x axis
     */
    protected float getScaleXFromInitMatrix() {
        float[] values = new float[9];
        initMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Get the scale applied to the image, in the x axis
     *
     * @return Current scale, in the x axis
     */
    protected float getScaleXFromMatrix() {
        float[] values = new float[9];
        currentMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }


    /**
     * Get the initial scale applied to the image, in the y axis
     *
     * @return Initial scale, in the y axis
     */
    protected float getScaleYFromInitMatrix() {
        float[] values = new float[9];
        initMatrix.getValues(values);
        return values[Matrix.MSCALE_Y];
    }

    /**
     * Get the scale applied to the image, in the y axis
     *
     * @return Current scale, in the y axis
     */
    protected float getScaleYFromMatrix() {
        float[] values = new float[9];
        currentMatrix.getValues(values);
        return values[Matrix.MSCALE_Y];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //draws the image
        super.onDraw(canvas);
        onDrawOverlay(canvas);
    }


    /**
     * Fit the image to the view and set up the points
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);

        imageWidth = width;
        imageHeight = height;

        if (getDrawable() != null) { //if we have an image
            // A drawable with zero intrinsic width keeps the view size and leaves the existing
            // points untouched.
            if (getDrawable().getIntrinsicWidth() != 0) { //with a non-zero size
                //current dimensions
                imageWidth = getDrawable().getIntrinsicWidth();
                imageHeight = getDrawable().getIntrinsicHeight();

                //new points
                float xRatio = (float) imageWidth;
                float yRatio = (float) imageHeight;

                // Relative points that no reset has filled yet start at their defaults.
                if (relativePoints.size() < pointsNumber) {
                    resetPoints();
                }

                //if we have new dimensions, update points
                points.clear();
                pointsOnView.clear();

                for (int i = 0; i < pointsNumber; i++) {
                    points.add(new PointF((relativePoints.get(i).x) * xRatio,
                            (relativePoints.get(i).y) * yRatio));
                    pointsOnView.add(new PointF());
                }

                mapPointsToView(); //update pointsOnView

            }

        }


        //create fit-to-view matrix
        initMatrix = new Matrix();
        RectF drawableRect = new RectF(0, 0, imageWidth, imageHeight);
        RectF viewRect = new RectF(0, 0, width, height);
        // CENTER scales uniformly and centres the image. Example: 4000x3000 into a 1080x1920 view
        // gives scale 0.27, height 810, and a vertical offset of (1920 - 810) / 2 = 555.
        initMatrix.setRectToRect(drawableRect, viewRect, Matrix.ScaleToFit.CENTER);
        // Any zoom or pan is discarded whenever the view is measured again.
        currentMatrix.set(initMatrix);
        setImageMatrix(currentMatrix);

        //reset points to default positions if requested
        if (resetPointsOnStart) {
            resetPoints();
        }


    }

    /**
     * Manage the touch events for the camera view
     *
     * @return true
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first so it can recognise double taps; its matrix change
        // is applied again by setImageMatrix at the end of this method.
        gestureDetector.onTouchEvent(event);

        PointF touch = new PointF();
        touch.x = event.getX();
        touch.y = event.getY();

        // Touch radius converted to pixels for the hit test on points.
        float r = dpToPx(touchRadiusDp);

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            //first finger down: start translation
            case MotionEvent.ACTION_DOWN:

                // Refreshes view positions so the hit test uses the current zoom and pan.
                mapPointsToView();

                startMatrix.set(currentMatrix);

                touchDownPoint.set(event.getX(), event.getY());

                selectedIndex = -1;
                touchMode = 1;
                pinchCoords = null;

                // The first point within range wins, so with overlapping points the lowest index
                // is selected.
                for (int i = 0; i < pointsOnView.size(); i++) {

                    PointF point = pointsOnView.get(i);

                    float dx = touch.x - point.x; //x-distance
                    float dy = touch.y - point.y; //y-distance

                    float distanceToPoint = (float) Math.sqrt(dx * dx + dy * dy);

                    // Strict comparison: a touch exactly r away does not select the point.
                    if (distanceToPoint < r) {
                        selectedIndex = i;

                        selectedPoint.set(pointsOnView.get(i));
                        touchMode = 3; // point-drag

                        break;
                    }
                }


                break;
            case MotionEvent.ACTION_UP:
            // Lifting any finger ends the gesture; the remaining finger does not resume dragging
            // until a new ACTION_DOWN.
            case MotionEvent.ACTION_POINTER_UP:
                //finger up: end drag or pinch
                selectedIndex = -1;
                touchMode = 0;
                pinchCoords = null;
                break;


            //move: drag or pinch-zoom
            case MotionEvent.ACTION_MOVE:
                if (touchMode == 1) { //drag

                    // Restart from the snapshot each move so dx and dy act as total offsets.
                    currentMatrix.set(startMatrix);
                    float dx = event.getX() - touchDownPoint.x; //difference between current and starting position
                    float dy = event.getY() - touchDownPoint.y;

                    float[] v = new float[9];

                    //current scale
                    currentMatrix.getValues(v);
                    float sxFromCurrentMatrix = v[Matrix.MSCALE_X];
                    float syFromCurrentMatrix = v[Matrix.MSCALE_Y];
                    float txFromCurrentMatrix = v[Matrix.MTRANS_X];
                    float tyFromCurrentMatrix = v[Matrix.MTRANS_Y];

                    //base scale (from fit-to-view matrix)
                    initMatrix.getValues(v);

                    float sxFromInitMatrix = v[Matrix.MSCALE_X];
                    float syFromInitMatrix = v[Matrix.MSCALE_Y];
                    float txFromInitMatrix = v[Matrix.MTRANS_X];
                    float tyFromInitMatrix = v[Matrix.MTRANS_Y];

                    //translation beyond edges
                    //negative dx = dragging to left
                    float outLeft = (txFromCurrentMatrix - txFromInitMatrix) + dx; //if <0 then offscreen on left of image
                    if (outLeft > 0) {
                        dx -= outLeft;
                    }

                    float outTop = (tyFromCurrentMatrix - tyFromInitMatrix) + dy;
                    if (outTop > 0) {
                        dy -= outTop;
                    }

                    //translation beyond edges due to scaling
                    float extraWidth = (txFromCurrentMatrix - txFromInitMatrix) + imageWidth * (sxFromCurrentMatrix - sxFromInitMatrix);

                    // Applied after the left clamp. At the fitted scale both limits give 0, so an
                    // unzoomed image cannot be panned.
                    if (extraWidth + dx < 0) {
                        dx = -extraWidth;
                    }
                    float extraHeight = (tyFromCurrentMatrix - tyFromInitMatrix) + imageHeight * (syFromCurrentMatrix - syFromInitMatrix);
                    if (extraHeight + dy < 0) {
                        dy = -extraHeight;
                    }

                    currentMatrix.postTranslate(dx, dy);
                } else if (touchMode == 2) { //pinch-zoom
                    // Scaled from the snapshot by the change in finger distance, around the
                    // centre the fingers started at, and kept from minScale to maxScale times
                    // the fitted scale.
                    currentMatrix.set(startMatrix);
                    float pinchDx = event.getX(0) - event.getX(1);
                    float pinchDy = event.getY(0) - event.getY(1);
                    float scale = (float) Math.sqrt(pinchDx * pinchDx + pinchDy * pinchDy) / pinchDistance;
                    float zoom = getScaleXFromMatrix() / getScaleXFromInitMatrix();
                    scale = Math.max(minScale / zoom, Math.min(maxScale / zoom, scale));
                    currentMatrix.postScale(scale, scale, pinchCenter.x, pinchCenter.y);
                }
                break;


            //second finger down: pinch-zoom
            case MotionEvent.ACTION_POINTER_DOWN: {
                //start pinch mode if the fingers are far enough apart
                float pinchDx = event.getX(0) - event.getX(1);
                float pinchDy = event.getY(0) - event.getY(1);
                pinchDistance = (float) Math.sqrt(pinchDx * pinchDx + pinchDy * pinchDy);
                // Fingers 10 px apart or closer do not enter pinch mode and keep the previous
                // mode. getX(1) is valid because ACTION_POINTER_DOWN means at least two pointers
                // are down.
                if (pinchDistance > 10) {
                    startMatrix.set(currentMatrix);
                    pinchCenter.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);

                    touchMode = 2;
                }
                // Stored as x0, x1, y0, y1, not interleaved like the point arrays.
                pinchCoords = new float[4];
                pinchCoords[0] = event.getX(0);
                pinchCoords[1] = event.getX(1);
                pinchCoords[2] = event.getY(0);
                pinchCoords[3] = event.getY(1);
                break;
            }

            default:
                break;
        }
        //apply translation
        setImageMatrix(currentMatrix);

        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }


    /**
     * Flag needed to reset or not the points
     *
     * @param reset True to reset the points with default values, False otherwise
     */
    public void setFlagResetPointsOnStart(final boolean reset) {
        resetPointsOnStart = reset;
    }

    /**
     * Set the number of points in this view and reset them
     *
     * @param pointsNumber Number of points
     */
    public void setPointsNumber(int pointsNumber) {
        // Resets immediately with the current imageWidth and imageHeight. Before the first measure
        // these are 0, so every point lands at the origin until onMeasure runs.
        this.pointsNumber = pointsNumber;
        this.resetPoints();
    }


    final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public final boolean onDown(final MotionEvent e) {
            // Returning true from onDown is required for the detector to track the sequence and
            // report double taps.
            return true;
        }


        @Override
        public final boolean onDoubleTap(final MotionEvent tapEvent) {

            // Exact matrix equality: at the fitted state, zoom 2.5x around the tap. After any zoom
            // or pan, even a one-pixel drag, a double tap returns the image to the fit.
            if (currentMatrix.equals(initMatrix)) {
                currentMatrix.postScale(doubleTapScale, doubleTapScale, tapEvent.getX(), tapEvent.getY());
            } else {
                currentMatrix.set(initMatrix);
            }

            setImageMatrix(currentMatrix);
            invalidate();

            return true;
        }
    }
}
