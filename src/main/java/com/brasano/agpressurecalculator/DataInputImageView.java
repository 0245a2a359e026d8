package com.brasano.agpressurecalculator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a state bitmap centred on each point over the image and reports touches to the listeners.
 * Points are fractions of the drawable's intrinsic size, so 0..1 lies on the image. states runs
 * parallel to points.
 */
public class DataInputImageView extends ImageView implements View.OnTouchListener {

    /**
     * The two highlighted states draw their base bitmap first and then bitmapHighlighted on top.
     */
    public enum PointState {
        DISABLED,
        NOT_ACTIVATED,
        NOT_ACTIVATED_HIGHLIGHTED,
        ACTIVATED,
        ACTIVATED_HIGHLIGHTED,
    }

    private List<PointF> points;
    private List<PointState> states;
    private float buttonDrawRadius;

    private int indexSelected = -1;
    private int indexHighlighted = -1;

    /**
     * Example: 0.04 on a drawable 500 pixels wide gives a 20 pixel radius. onTouch compares it
     * with distances in view pixels.
     */
    private float touchRadius = 0.04f; // Measured as a fraction of the unscaled drawable width

    /*
     * A bitmap version of each button state
     */
    Bitmap bitmapActivated = null;
    Bitmap bitmapHighlighted = null;
    Bitmap bitmapDisabled = null;
    Bitmap bitmapNotActivated = null;

    /*
     * Listener interface
     */
    List<PointTouchListener> listeners = new ArrayList<PointTouchListener>();

    /*
     * Standard ImageView class constructor
     */
    public DataInputImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /*
     * When we draw, we should display our button states if we have the
     * parallel lists (points,states) set up.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float scaleX;
        float scaleY;
        int width = 0;
        int height = 0;

        // Get the width/ height of the underlying drawable to use in our calculations.
        height = getDrawable().getIntrinsicHeight();
        width = getDrawable().getIntrinsicWidth();

        // Prepare a matrix for drawing the characters
        Matrix m = getImageMatrix();
        Matrix scaleMatrix = new Matrix(m);
        float[] f = new float[9];
        m.getValues(f);
        scaleX = f[Matrix.MSCALE_X];
        m.getValues(f);
        scaleY = f[Matrix.MSCALE_Y];
        // setScale replaces the copied values, leaving only the image's scale. Placement comes
        // from canvas.translate, so each bitmap is scaled like the image.
        scaleMatrix.setScale(scaleX,scaleY);


		/*
         * Walk through all of the button point/states and draw them on the canvas
		 */
        for (int i=0; i<points.size(); i++) {

            Bitmap bitmapToDraw;
			/*
			 * The technique goes like this:
			 *
			 * 1) Move the canvas to the point where you want to draw the bitmap
			 * 2) Set your transformation matrix to whatever transform you want to apply to the bitmap.
			 * 3) Draw the bitmap on the canvas, pre-translated to the right spot where you want drawing.
			 * 4) Restore the canvas to it's previous state.
			 */
            switch (states.get(i)) {
                case DISABLED:

                    // Top-left corner in drawable pixels: the point minus half the bitmap size.
                    // Example: width 400, x 0.5 and a 40-pixel bitmap give 200 - 20 = 180. The
                    // image matrix then maps this into view coordinates.
                    float[] bitmapPointDisabled =
                            {
                                    width*points.get(i).x-bitmapDisabled.getWidth()/2,
                                    height*points.get(i).y-bitmapDisabled.getHeight()/2
                            };

                    m.mapPoints(bitmapPointDisabled);

                    canvas.save();
                    canvas.translate(bitmapPointDisabled[0], bitmapPointDisabled[1]);

                    bitmapToDraw = bitmapDisabled;

                    canvas.drawBitmap(bitmapToDraw, scaleMatrix, null);
                    canvas.restore();

                    break;

                case NOT_ACTIVATED:
                    float[] bitmapPointNotActivated =
                            {
                                    width*points.get(i).x-bitmapNotActivated.getWidth()/2,
                                    height*points.get(i).y-bitmapNotActivated.getHeight()/2
                            };
                    m.mapPoints(bitmapPointNotActivated);

                    canvas.save();
                    canvas.translate(bitmapPointNotActivated[0], bitmapPointNotActivated[1]);

                    bitmapToDraw = bitmapNotActivated;

                    canvas.drawBitmap(bitmapToDraw, scaleMatrix, null);
                    canvas.restore();

                    break;

                case ACTIVATED:
                    float[] bitmapPointActivated =
                            {
                                    width*points.get(i).x-bitmapActivated.getWidth()/2,
                                    height*points.get(i).y-bitmapActivated.getHeight()/2
                            };
                    m.mapPoints(bitmapPointActivated);
                    canvas.save();
                    canvas.translate(bitmapPointActivated[0], bitmapPointActivated[1]);

                    bitmapToDraw = bitmapActivated;

                    canvas.drawBitmap(bitmapToDraw, scaleMatrix, null);
                    canvas.restore();

                    break;

                case NOT_ACTIVATED_HIGHLIGHTED:
                    float[] bitmapPointNotActivatedHighlighted =
                            {
                                    width*points.get(i).x-bitmapNotActivated.getWidth()/2,
                                    height*points.get(i).y-bitmapNotActivated.getHeight()/2
                            };
                    // The highlight is centred on its own size because it may differ from the base
                    // bitmap. It is drawn second so it lies on top.
                    float[] bitmapPointHighlighted =
                            {
                                    width*points.get(i).x-bitmapHighlighted.getWidth()/2,
                                    height*points.get(i).y-bitmapHighlighted.getHeight()/2
                            };

                    m.mapPoints(bitmapPointNotActivatedHighlighted);
                    m.mapPoints(bitmapPointHighlighted);

                    canvas.save();
                    canvas.translate(bitmapPointNotActivatedHighlighted[0], bitmapPointNotActivatedHighlighted[1]);

                    canvas.drawBitmap(bitmapNotActivated, scaleMatrix, null);
                    canvas.restore();

                    canvas.save();
                    canvas.translate(bitmapPointHighlighted[0], bitmapPointHighlighted[1]);

                    bitmapToDraw = bitmapHighlighted;

                    canvas.drawBitmap(bitmapToDraw, scaleMatrix, null);
                    canvas.restore();

                    break;

                case ACTIVATED_HIGHLIGHTED:
                    float[] bitmapPointActivatedHighlighted =
                            {
                                    width*points.get(i).x-bitmapActivated.getWidth()/2,
                                    height*points.get(i).y-bitmapActivated.getHeight()/2
                            };
                    float[] bitmapPointHighlighted2 =
                            {
                                    width*points.get(i).x-bitmapHighlighted.getWidth()/2,
                                    height*points.get(i).y-bitmapHighlighted.getHeight()/2
                            };

                    m.mapPoints(bitmapPointActivatedHighlighted);
                    m.mapPoints(bitmapPointHighlighted2);

                    canvas.save();
                    canvas.translate(bitmapPointActivatedHighlighted[0], bitmapPointActivatedHighlighted[1]);

                    canvas.drawBitmap(bitmapActivated, scaleMatrix, null);
                    canvas.restore();

                    canvas.save();
                    canvas.translate(bitmapPointHighlighted2[0], bitmapPointHighlighted2[1]);

                    bitmapToDraw = bitmapHighlighted;

                    canvas.drawBitmap(bitmapToDraw, scaleMatrix, null);
                    canvas.restore();

                    break;
            }
        }
    }

    /*
     * When our view is touched, find the point within the touch radius
     * and call our touch listeners with its index. If the touch is too far from the points (i.e. in the
     * background) then -1 is passed.
     *
     *   How does this thing work?
     *
     *      Touch events are passed to us by the OS in the coordinates of the view in question - and they don't
     *      take into account the image matrix the drawable is displayed with.
     *      Therefore, we have to transform the point coordinates with the same matrix that we draw with.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Only ACTION_DOWN is reported. Returning true consumes the gesture, so the rest of it
        // comes back here and returns false.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int width;
            int height;
            float radius;
            float xtouched, ytouched, aTouchArray[], touchRadiusScaled;
            PointF aTouch, aPoint;
            int selectedPointIndex = -1;

            width = getDrawable().getIntrinsicWidth();
            height = getDrawable().getIntrinsicHeight();

            touchRadiusScaled = this.touchRadius*width;

            xtouched = event.getX();
            ytouched = event.getY();

            aTouch = new PointF(xtouched,ytouched);

            // The redraw happens later, so state changes made by the listeners below still appear
            // in it.
            invalidate();

			/*
             * The point coordinates need to be transformed to view coordinates
			 * with the same matrix we are using to draw the points
			 */
            for (PointF currentPoint : points) {
                // If the same point occurs twice in the list, indexOf yields the first index for
                // both.
                int currentPointIndex = points.indexOf(currentPoint);

                aPoint = new PointF();
                aPoint.x = currentPoint.x * width;
                aPoint.y = currentPoint.y * height;
                aTouchArray = new float[]{aPoint.x, aPoint.y};

                Matrix m = getImageMatrix();

                m.mapPoints(aTouchArray);
                aPoint.x = aTouchArray[0];
                aPoint.y = aTouchArray[1];

                // Calculate the distance between the touch event and this point
                radius = Double.valueOf(Math.sqrt((aPoint.x - aTouch.x) * (aPoint.x - aTouch.x) + (aPoint.y - aTouch.y) * (aPoint.y - aTouch.y))).floatValue();

                // If the touch event was within the hot zone, then return this point to the caller
                if (radius<=touchRadiusScaled)
                    selectedPointIndex = currentPointIndex;

            }

            // Bubble the touch event up to any listeners
            for (PointTouchListener listener : listeners) {
                /* Now notify all the listeners of a touched point.
                 * The index is the position of the point as found in the points list.
                 */
                listener.onPointTouched(selectedPointIndex);
            }

            return true;
        }
        return false;
    }

    /**
     * Also records index as the selected one. index must be a valid position in states.
     */
    public void setStateAt(int index, PointState state) {
        this.indexSelected = index;
        this.states.set(index, state);
    }

    public Bitmap getBitmapActivated() {
        return bitmapActivated;
    }

    public Bitmap getBitmapDisabled() {
        return bitmapDisabled;
    }

    public Bitmap getBitmapHighlighted() {
        return bitmapHighlighted;
    }

    public Bitmap getBitmapNotActivated() {
        return bitmapNotActivated;
    }

    public float getButtonDrawRadius() {
        return buttonDrawRadius;
    }

    public int getIndexHighlighted() {
        return indexHighlighted;
    }

    public int getIndexSelected() {
        return indexSelected;
    }

    public List<PointF> getPoints() {
        return points;
    }

    public List<PointState> getStates() {
        return states;
    }

    public float getTouchRadius() {
        return touchRadius;
    }

    public void setBitmapActivated(Bitmap bitmapActivated) {
        this.bitmapActivated = bitmapActivated;
    }

    public void setBitmapDisabled(Bitmap bitmapDisabled) {
        this.bitmapDisabled = bitmapDisabled;
    }

    public void setBitmapHighlighted(Bitmap bitmapHighlighted) {
        this.bitmapHighlighted = bitmapHighlighted;
    }

    public void setBitmapNotActivated(Bitmap bitmapNotActivated) {
        this.bitmapNotActivated = bitmapNotActivated;
    }

    public void setButtonDrawRadius(float buttonDrawRadius) {
        this.buttonDrawRadius = buttonDrawRadius;
    }

    public void setIndexHighlighted(int indexHighlighted) {
        this.indexHighlighted = indexHighlighted;
    }

    public void setIndexSelected(int indexSelected) {
        this.indexSelected = indexSelected;
    }

    public void setPoints(List<PointF> points) {
        this.points = points;
    }

    public void setStates(List<PointState> states) {
        this.states = states;
    }

    public void setTouchRadius(float touchRadius) {
        this.touchRadius = touchRadius;
    }

}
