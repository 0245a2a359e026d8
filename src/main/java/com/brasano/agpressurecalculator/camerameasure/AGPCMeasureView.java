/*
 * Overlays a measurement image with draggable markers and shows the real length between adjacent
 * tool sliders. The markers are four tool sliders, two axle markers drawn as rim bitmaps, and two
 * ruler endpoints. They all live in the inherited points list in image coordinates and are
 * mirrored into pointsOnView by mapPointsToView. onMeasure builds the paints and may flag a reset,
 * onDrawOverlay performs any pending reset and then draws the sliders, rims and measured spans,
 * and onTouchEvent picks a marker on touch-down and moves it during the drag within spacing and
 * edge limits. Each span is scaled by taking the axle marker separation as equal to the ROL value.
 */
package com.brasano.agpressurecalculator.camerameasure;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.brasano.agpressurecalculator.R;
import com.brasano.agpressurecalculator.utils.PointMath;

import java.util.Locale;

// Touch support
public class AGPCMeasureView extends MeasureView {
    /**
     * Real length that the on-screen separation of the two axle markers stands for; drawDistances
     * scales every slider span by rol divided by that separation, so 0 makes every distance 0.
     */
    private double rol = 0;
    /**
     * One entry per gap between adjacent tool sliders, in ROL units before unitsKoef; refreshed
     * only while drawing, so a gap with a hidden slider keeps its previous value.
     */
    private double[] distances = {0.0, 0.0, 0.0};
    private String units = "m";
    private double unitsKoef = 1.0;
    /**
     * When true, the next onDrawOverlay resets the ruler and tool points and then clears it;
     * onMeasure sets it when the outer sliders crowd the axle centres.
     */
    protected boolean resetPointsFlag = false;
    private int actionBarHeight = 0;
    /**
     * Indices into points: ruler endpoints 0 and 1, axle markers 2 and 3, tool sliders 4 to 7,
     * which resetToolPoints places left to right.
     */
    private int[] rulerIndices = {0, 1};
    private int[] axleIndices = {2, 3};
    private int[] toolIndices = {4, 5, 6, 7};
    /**
     * These are the two middle tool sliders, so the axle markers are centred on whichever of them
     * rolAxleIndex (0 or 1) selects, and dragging that slider carries the axle markers along.
     */
    private int[] axleCenterIndices = {5, 6};
    private int rolAxleIndex = 0;
    /**
     * When true, onDrawOverlay draws ruler endpoint circles and dashed guides, and ruler endpoint
     * 0 becomes vertical-only while dragged.
     */
    private boolean showGuides = false;

    Paint strokePaint; // paint template for canvas drawings
    Paint endpointPaint; // paint template for canvas drawings
    Paint guidePaint; // paint template for canvas drawings
    Paint textPaint, highlightPaint, labelPaint, arrowPaint, distanceTextPaint, labelBackgroundPaint;
    /**
     * Box laid beside an axle marker to hit-test its rim bitmap; only its size matters because
     * onTouchEvent repositions it with offsetTo before each test.
     */
    Rect hitRect;

    /**
     * Visibility of the four tool sliders in toolIndices order; a hidden slider is not drawn or
     * selectable, is not used as a collision neighbour, and any gap touching it is not measured.
     */
    private boolean[] drawRulerFlags = {true, true, true, true};
    private String[] rulerLabels = {"", "", "", ""};

    public AGPCMeasureView(Context context, AttributeSet attrs) {

        super(context, attrs);
        // Several paints use shadow layers on lines and paths, which Android renders reliably only
        // with software drawing.
        setLayerType(LAYER_TYPE_SOFTWARE, null); // use a software layer
        // read actionbar size to keep sliders below the action bar
        actionBarHeight = readActionBarSize(context);
    }

    public AGPCMeasureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayerType(LAYER_TYPE_SOFTWARE, null); // use a software layer
        // read actionbar size to keep sliders below the action bar
        actionBarHeight = readActionBarSize(context);
    }

    /**
     * Resolves the theme's actionBarSize attribute to pixels, returning 0 when the theme does not
     * define it; the TypedArray is recycled so the shared instance returns to the pool.
     */
    private static int readActionBarSize(Context context) {
        int actionBarHeight = 0;
        android.content.res.Resources.Theme theme = context.getTheme();
        TypedArray styledAttrs = theme.obtainStyledAttributes(new int[] {R.attr.actionBarSize});
        actionBarHeight = (int) styledAttrs.getDimension(0, 0);
        styledAttrs.recycle();
        return actionBarHeight;
    }

    /**
     * Draws a double-headed arrow and a value label for each pair of adjacent visible tool
     * sliders, and stores each pair's real distance in distances.
     */
    private void drawDistances(Canvas canvas) {
        PointF axleFront = pointsOnView.get(axleIndices[0]);
        PointF axleRear = pointsOnView.get(axleIndices[1]);
        // Axle marker separation in view pixels; this is the reference length that corresponds to
        // rol.
        float axleLength = PointMath.distance(axleFront, axleRear);

        for (int i = 0; i < toolIndices.length - 1; i++) {
            if (drawRulerFlags[i] && drawRulerFlags[i + 1]) {
                PointF point1 = pointsOnView.get(toolIndices[i]);
                PointF point2 = pointsOnView.get(toolIndices[i + 1]);
                float arrow = dpToPx(5);
                PointF unit = PointMath.normalize(PointMath.vectorBetween(point1, point2));
                // Arrow ends are inset 3dp toward each other along the slider direction and lie on
                // a fixed line at 90% of the canvas height, so the arrow stays horizontal whatever
                // the sliders' y.
                PointF point11 = new PointF(
                        point1.x + dpToPx(3) * unit.x,
                        canvas.getHeight() * 0.90f);
                PointF point22 = new PointF(
                        point2.x - dpToPx(3) * unit.x,
                        canvas.getHeight() * 0.90f);
                Path pathLine = new Path();
                pathLine.moveTo(point11.x, point11.y);
                pathLine.lineTo(point22.x, point22.y);
                pathLine.close();
                Path pathArrow1 = new Path();
                // Each arrowhead is a closed triangle 5dp long and 5dp tall; its sign follows
                // unit.x, so it points outward at both ends.
                pathArrow1.moveTo(point11.x + unit.x * arrow, point11.y + unit.x * arrow * 0.5f);
                pathArrow1.lineTo(point11.x, point11.y);
                pathArrow1.lineTo(point11.x + unit.x * arrow, point11.y - unit.x * arrow * 0.5f);
                pathArrow1.lineTo(point11.x + unit.x * arrow, point11.y + unit.x * arrow * 0.5f);
                pathArrow1.close();
                Path pathArrow2 = new Path();
                pathArrow2.moveTo(point22.x - unit.x * arrow, point11.y + unit.x * arrow * 0.5f);
                pathArrow2.lineTo(point22.x, point22.y);
                pathArrow2.lineTo(point22.x - unit.x * arrow, point11.y - unit.x * arrow * 0.5f);
                pathArrow2.lineTo(point22.x - unit.x * arrow, point11.y + unit.x * arrow * 0.5f);
                pathArrow2.close();

                canvas.drawPath(pathLine, arrowPaint);
                canvas.drawPath(pathArrow1, arrowPaint);
                canvas.drawPath(pathArrow2, arrowPaint);

                float sliderSpan = PointMath.distance(point1, point2);
                // Span scaled by the reference: with sliders 300 px apart, axle markers 100 px
                // apart and rol 2.0, the stored distance is 6.0.
                distances[i] = (sliderSpan * rol) / axleLength;

                Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
                distanceTextPaint.getFontMetrics(fontMetrics);
                // Only the displayed text is multiplied by unitsKoef; the stored distance stays in
                // ROL units.
                String text = String.format(Locale.US, "%.1f %s", distances[i] * unitsKoef, units);
                float textWidth = distanceTextPaint.measureText(text);
                float textHeight = distanceTextPaint.getTextSize();
                float centerX = (point1.x + point2.x) * 0.5f;
                // Label baseline sits 8dp above the arrow line and is centred on the midpoint of
                // the two sliders, because distanceTextPaint uses centre alignment.
                float centerY = canvas.getHeight() * 0.90f - dpToPx(4)*2;


                // The same paint is switched from a fill to an outline, so the background must be
                // filled before the border is stroked and before the text goes on top.
                labelBackgroundPaint.setStyle(Paint.Style.FILL);
                labelBackgroundPaint.setColor(getResources().getColor(R.color.michelin_text_color_background));

                canvas.drawRect(centerX - textWidth/2 - dpToPx(4), centerY - textHeight, centerX + textWidth/2 + dpToPx(4), centerY + dpToPx(4), labelBackgroundPaint);
                labelBackgroundPaint.setStyle(Paint.Style.STROKE);
                labelBackgroundPaint.setColor(getResources().getColor(R.color.michelin_text_color));
                canvas.drawRect(centerX - textWidth/2 - dpToPx(4), centerY - textHeight, centerX + textWidth/2 + dpToPx(4), centerY + dpToPx(4), labelBackgroundPaint);
                canvas.drawText(
                        String.format(Locale.US, "%.1f %s", distances[i] * unitsKoef, units),
                        centerX,
                        centerY,
                        distanceTextPaint
                );
            }
        }
    }

    /**
     * Restores the ruler and all tool and axle markers to their default layout and redraws.
     */
    private void resetPoints() {
        resetRuler();
        resetToolPoints();
    }

    /**
     * Rim bitmaps for the axle markers; drawSliderBitmaps and onTouchEvent read the rim pair's
     * sizes directly, so both need to be assigned before the first draw or drag.
     */
    Bitmap bitmapFrontAxleSlider = null;
    Bitmap bitmapFrontToolSlider = null;
    Bitmap bitmapRearAxleSlider = null;
    Bitmap bitmapRearToolSlider = null;
    Bitmap bitmapRimLeftSlider = null;
    Bitmap bitmapRimRightSlider = null;
    /**
     * One bitmap per tool slider in toolIndices order; while null, no slider bitmaps are drawn.
     */
    Bitmap[] toolSliderBitmaps = null;

    /**
     * Draws each visible tool slider bitmap centred on its slider x just below the action bar,
     * then places the two rim bitmaps on the axle markers.
     */
    private void drawSliderBitmaps(Canvas canvas) {
        for (int i = 0; i < toolIndices.length; i++) {
            if (!drawRulerFlags[i]) {
                continue;
            }
            PointF point1 = pointsOnView.get(toolIndices[i]);
            if (toolSliderBitmaps != null) {
                canvas.drawBitmap(toolSliderBitmaps[i], point1.x - toolSliderBitmaps[i].getWidth() / 2, actionBarHeight + dpToPx(4), null);
            }
        }
        // draw axles
        PointF point1 = pointsOnView.get(axleIndices[0]);
        PointF point2 = pointsOnView.get(axleIndices[1]);

        PointF axle = PointMath.vectorBetween(point1, point2);
        PointF axleUnit = PointMath.normalize(axle);
        // Rims always face away from each other. When the second axle marker is to the right of
        // the first (or at the same x), the right rim starts at the second marker and the left rim
        // ends at the first. Otherwise the sides are swapped. In both cases the rims' bottom edges
        // sit on the marker y.
        if (axleUnit.x >= 0) {
            // right of the rear axle
            canvas.drawBitmap(bitmapRimRightSlider, point2.x , point2.y - bitmapRimRightSlider.getHeight(), null);
            // left of the front axle
            canvas.drawBitmap(bitmapRimLeftSlider, point1.x - bitmapRimLeftSlider.getWidth(), point1.y - bitmapRimLeftSlider.getHeight(), null);
        } else {
            // left of the rear axle
            canvas.drawBitmap(bitmapRimLeftSlider, point2.x - bitmapRimLeftSlider.getWidth(), point2.y - bitmapRimLeftSlider.getHeight(), null);
            // right of the front axle
            canvas.drawBitmap(bitmapRimRightSlider, point1.x , point1.y - bitmapRimRightSlider.getHeight(), null);
        }
    }

    private void resetRuler() {
        int w = getImageWidthMV();
        int h = getImageHeightMV();

        // Ruler endpoints go to 2% and 98% of the image width on a line at 80% of its height; for
        // a 1000 px wide image that is x = 20 and x = 980.
        points.get(rulerIndices[0]).set(0.02f * w, h * 0.8f);
        points.get(rulerIndices[1]).set(w * 0.98f, h * 0.8f);

        mapPointsToView();
        invalidate();
    }

    private void resetAxlePoints() {
        int h = getImageHeightMV();

        // Centres the axle markers on the selected middle slider, 5dp to either side at 75% of the
        // image height; the dp offset is added directly to image coordinates.
        points.get(axleIndices[0]).set(points.get(axleCenterIndices[rolAxleIndex]).x - dpToPx(5), h * 0.75f);
        points.get(axleIndices[1]).set(points.get(axleCenterIndices[rolAxleIndex]).x + dpToPx(5), h * 0.75f);
    }

    private void resetToolPoints() {
        int w = getImageWidthMV();
        int h = getImageHeightMV();

        for (int i = 0; i < toolIndices.length; i++) {
            // Spreads the four sliders evenly at 20%, 40%, 60% and 80% of the width on the
            // mid-height line; for a 1000 px image that gives x = 200, 400, 600 and 800.
            points.get(toolIndices[i]).set((i+1) * 0.2f * w, h * 0.5f);
        }

        // Must follow the slider placement, because the axle markers are positioned from the
        // updated middle slider.
        resetAxlePoints();

        mapPointsToView();
        invalidate();
    }

    /**
     * Draw pass for the overlay. It waits for an image with positive width and applies any pending
     * reset. It then resyncs view coordinates, so drawing and the distance maths use positions
     * that match the current image matrix.
     */
    @Override
    protected final void onDrawOverlay(Canvas canvas) {
        if (getImageWidthMV() <= 0) {
            return; // Not yet initialized
        }
        if (resetPointsFlag) {
            resetPoints();
            resetPointsFlag = false; // cancel reinitialization next time
        }
        mapPointsToView(); // synchronize coordinates from image view to canvas view
        if (showGuides) {
            endpointPaint.setColor(Color.WHITE);
            endpointPaint.setAlpha(100);
            float rad = dpToPx(defaultSize); // default radius for circles
            // Dashed effect is applied only for the guides and removed afterwards, so later uses
            // of guidePaint draw solid lines.
            guidePaint.setPathEffect(new DashPathEffect(new float[]{5, 5, 5, 5}, 0));
            PointF point1 = pointsOnView.get(rulerIndices[0]);
            PointF point2 = pointsOnView.get(rulerIndices[1]);
            //graphic (crosshairs) - points on the vertical line that goes at the tip of the picture, left and right.
            canvas.drawCircle(point1.x, point1.y, rad / 2, endpointPaint);
            canvas.drawCircle(point2.x, point2.y, rad / 2, endpointPaint);
            canvas.drawLine(point1.x, 0, point1.x, canvas.getHeight(), guidePaint);
            canvas.drawLine(point2.x, 0, point2.x, canvas.getHeight(), guidePaint);
            canvas.drawLine(point1.x, point1.y, point2.x, point2.y, guidePaint);
            guidePaint.setPathEffect(null);
        }

        // Slider bitmaps are drawn first, so the distance arrows and labels appear on top of them.
        drawSliderBitmaps(canvas);
        drawDistances(canvas);
    }

    public Bitmap getBitmapFrontAxleSlider() {
        return bitmapFrontAxleSlider;
    }

    public Bitmap getBitmapFrontToolSlider() {
        return bitmapFrontToolSlider;
    }

    public Bitmap getBitmapRearAxleSlider() {
        return bitmapRearAxleSlider;
    }

    public Bitmap getBitmapRearToolSlider() {
        return bitmapRearToolSlider;
    }

    public Bitmap getBitmapRimLeftSlider() {
        return bitmapRimLeftSlider;
    }

    public Bitmap getBitmapRimRightSlider() {
        return bitmapRimRightSlider;
    }

    /**
     * Returns the internal array itself, holding the values from the last draw; callers see later
     * updates and can alter it.
     */
    public double[] getDistances() {
        return distances;
    }

    public double getROL() {
        return rol;
    }

    public int getRolAxle() {
        return rolAxleIndex;
    }

    /**
     * Recreates every paint each time the view is measured, and applies the start-up reset when
     * resetPointsOnStart is set.
     */
    @Override
    protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Setup paint params
        endpointPaint = new Paint();
        endpointPaint.setStyle(Paint.Style.FILL);
        endpointPaint.setAntiAlias(true);
        endpointPaint.setDither(true);
        endpointPaint.setStrokeWidth(2);
        endpointPaint.setColor(Color.WHITE); // Default ruler color
        endpointPaint.setAlpha(100); // default opacity

        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.WHITE);

        textPaint.setTextSize(dpToPx(12));
        textPaint.setAntiAlias(true);
        textPaint.setDither(true);
        textPaint.setFakeBoldText(true);
        textPaint.setShadowLayer(dpToPx(1), dpToPx(1), dpToPx(1), Color.BLACK);

        guidePaint = new Paint();
        guidePaint.setStyle(Paint.Style.FILL);
        guidePaint.setAntiAlias(true);
        guidePaint.setDither(true);
        guidePaint.setStrokeWidth(dpToPx(1.5f));
        guidePaint.setColor(Color.WHITE); // Default ruler color
        guidePaint.setAlpha(180); // default opacity

        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setStrokeWidth(dpToPx(1.5f));
        strokePaint.setColor(Color.GREEN); // Default ruler color
        strokePaint.setAlpha(180); // default opacity

        highlightPaint = new Paint();
        highlightPaint.setStyle(Paint.Style.FILL);
        highlightPaint.setAntiAlias(true);
        highlightPaint.setDither(true);
        highlightPaint.setStrokeWidth(dpToPx(1.5f));
        highlightPaint.setColor(Color.YELLOW);
        highlightPaint.setShadowLayer(dpToPx(1), dpToPx(1), dpToPx(1), Color.BLACK);
        highlightPaint.setAlpha(180); // default opacity

        labelPaint = new Paint();
        labelPaint.setStyle(Paint.Style.FILL);
        labelPaint.setAntiAlias(true);
        labelPaint.setDither(true);
        labelPaint.setTextSize(dpToPx(12));
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setColor(Color.WHITE);
        labelPaint.setFakeBoldText(true);
        labelPaint.setShadowLayer(dpToPx(1), dpToPx(1), dpToPx(1), Color.BLACK);
        labelPaint.setAlpha(180); // default opacity

        arrowPaint = new Paint();
        arrowPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        arrowPaint.setAntiAlias(true);
        arrowPaint.setDither(true);
        arrowPaint.setStrokeWidth(dpToPx(1.5f));
        arrowPaint.setColor(Color.WHITE);
        arrowPaint.setShadowLayer(dpToPx(1), dpToPx(1), dpToPx(1), Color.BLACK);

        distanceTextPaint = new Paint();
        distanceTextPaint.setStyle(Paint.Style.FILL);
        distanceTextPaint.setAntiAlias(true);
        distanceTextPaint.setDither(true);
        distanceTextPaint.setTextSize(dpToPx(14));
        distanceTextPaint.setTextAlign(Paint.Align.CENTER);
        distanceTextPaint.setColor(getResources().getColor(R.color.michelin_text_color));
        distanceTextPaint.setFakeBoldText(true);

        labelBackgroundPaint = new Paint();
        labelBackgroundPaint.setColor(Color.WHITE);
        labelBackgroundPaint.setStyle(Paint.Style.FILL);

        // Initialize points if requested
        if (resetPointsOnStart) {
            resetPoints();
            resetPointsFlag = false; // cancel reinitialization next time
        }

        // reset points when the outer tool sliders are too close to the axle centers
        int dp40InPx = (int)(dpToPx(40) / getScaleXFromMatrix());
        // A reset is requested when the first visible slider sits right of the first axle centre
        // minus the gap, or the last visible slider sits left of the second axle centre plus the
        // gap; the reset itself happens on the next draw.
        if ((drawRulerFlags[0] && points.get(toolIndices[0]).x > points.get(axleCenterIndices[0]).x - dp40InPx) ||
                (drawRulerFlags[3] && points.get(toolIndices[3]).x < points.get(axleCenterIndices[1]).x + dp40InPx)) {
            resetPointsFlag = true;
            invalidate();
        }
    }

    /**
     * On touch-down, selects a tool slider or axle marker and switches to drag mode 3. During a
     * drag, moves the selected marker, working out positions in view space and then mapping them
     * to image space. Always consumes the event so the whole gesture keeps coming here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        //Handle touch events here...

        PointF touch = new PointF();
        touch.x = event.getX();
        touch.y = event.getY();
        int action = (event.getAction()) & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_DOWN) {
            float rad = dpToPx(touchRadiusDp); // max offest for selecting a rule endpoint
            // Tool sliders are hit by horizontal distance alone, so a touch anywhere in a slider's
            // column within touchRadiusDp selects it; the first match in left-to-right order wins.
            for (int i = toolIndices[0]; i <= toolIndices[3]; i++) { // look for a slider near the current touch
                if (drawRulerFlags[i - toolIndices[0]] && Math.abs(touch.x - pointsOnView.get(i).x) < rad) {
                    selectedIndex = i;
                    selectedPoint.set(pointsOnView.get(i)); // save selected point coordinates
                    touchMode = 3; // change mode to point dragging
                    break;
                }
            }

            // Runs after the slider search without checking for a match, so an axle rim hit
            // replaces any slider just selected.
            for (int i = axleIndices[0]; i <= axleIndices[1]; i++) {
                boolean isRight = pointsOnView.get(axleCenterIndices[rolAxleIndex]).x - pointsOnView.get(i).x > 0.0f; // left or right of the center line
                // A marker left of the axle centre has its rim on the left, so the box ends at the
                // marker x; otherwise it starts there. In both cases its bottom edge is on the
                // marker y.
                int xOffset = isRight ? (int)((float)pointsOnView.get(i).x - hitRect.width()) : (int)pointsOnView.get(i).x;
                hitRect.offsetTo(xOffset, (int)(pointsOnView.get(i).y - hitRect.height()));
                if(hitRect.contains((int)touch.x, (int)touch.y)) {
                    selectedIndex = i;
                    selectedPoint.set(pointsOnView.get(i));
                    touchMode = 3;
                    break;
                }
            }

            return true;
        } else if (action == MotionEvent.ACTION_MOVE) { // check actionbar clamping etc
            if (touchMode == 3) {
                // Offsets are taken from the touch-down point and added to the marker's position
                // at touch-down, so the marker keeps its grab offset instead of jumping under the
                // finger.
                PointF delta = new PointF(touchDownPoint.x, touchDownPoint.y); // start from the touch-down point
                float moveDeltaX = touch.x - delta.x;
                float moveDeltaY = touch.y - delta.y;

                // Ruler endpoint 1 always moves only vertically, and endpoint 0 does so only while
                // guides are shown.
                if ((showGuides && selectedIndex == rulerIndices[0]) || // points can be moved only vertically
                        selectedIndex == rulerIndices[1]) {
                    delta.set(selectedPoint.x, selectedPoint.y + moveDeltaY);
                } else if (selectedIndex == axleIndices[0] || selectedIndex == axleIndices[1]) { // axle points can be moved in both directions
                    delta.set(selectedPoint.x + moveDeltaX, selectedPoint.y + moveDeltaY);
                } else if (selectedIndex >= toolIndices[0] && selectedIndex <= toolIndices[3]) { // points can be moved only horizontally
                    // Sign of the horizontal movement, used to pick the neighbour ahead. With no
                    // horizontal movement this is NaN and the neighbour index becomes the slider
                    // itself; every comparison with NaN is false, so the spacing clamp is skipped.
                    float moveDirection = moveDeltaX / Math.abs(moveDeltaX);
                    int nextSliderIndex = selectedIndex + (int)moveDirection;
                    delta.set(selectedPoint.x + moveDeltaX, selectedPoint.y);
                    // Prevent sliders collision and keep free space for measure line
                    if ((selectedIndex > toolIndices[0] && selectedIndex < toolIndices[toolIndices.length - 1]) ||
                            (moveDirection < 0 && selectedIndex == toolIndices[toolIndices.length - 1]) ||
                            (moveDirection > 0 && selectedIndex == toolIndices[0])) {
                        if (drawRulerFlags[nextSliderIndex - toolIndices[0]]) { // check visibility
                            // The 40dp gap grows with zoom relative to the initial matrix. With
                            // the neighbour at 500, a gap of 100 and a rightward drag to 450, the
                            // remaining 50 is under 100, so the slider stops at 400.
                            float minGap = pointsOnView.get(nextSliderIndex).x - moveDirection * dpToPx(40) * (getScaleXFromMatrix() / getScaleXFromInitMatrix());
                            if ((moveDirection * (((float)pointsOnView.get(nextSliderIndex).x) - delta.x)) < dpToPx(40) * (getScaleXFromMatrix() / getScaleXFromInitMatrix())) {
                                delta.set(minGap, selectedPoint.y);
                            }
                        }
                    }
                }

                // map point to the image
                float[] pts = new float[2];
                pts[0] = delta.x;
                pts[1] = delta.y;
                Matrix inverse = new Matrix();
                // Converts the view position into image coordinates; if the matrix cannot be
                // inverted, the view coordinates are used unchanged.
                if (getImageMatrix().invert(inverse)) {
                    inverse.mapPoints(pts);

                    delta.x = pts[0];
                    delta.y = pts[1];
                }

                // Axle markers are kept at least one rim width, in image units, from both image
                // edges so their rims stay inside the image.
                int maxAxlePosition = (int)(imageWidth - bitmapRimLeftSlider.getWidth() / getScaleXFromMatrix());
                int minAxlePosition = (int)(bitmapRimLeftSlider.getWidth() / getScaleXFromMatrix());

                // Horizontal updates apply only while the mapped x lies strictly inside the image;
                // otherwise x is left as it was for this move.
                if ((delta.x > 0) && (delta.x < imageWidth)) {
                    // restrictions for the axles movements
                    if (selectedIndex == axleCenterIndices[rolAxleIndex]) {
                        // dont move axle out of screen
                        float deltaX = delta.x - points.get(selectedIndex).x;
                        // Dragging the centre slider carries both axle markers. If the outer one
                        // would pass an edge limit, the pair is squeezed toward the centre
                        // instead. Example: centre dragged to 900, half width 50, limit 920: the
                        // right overshoot is -30, so the markers land at 880 and 920.
                        float axleHalfWidth = Math.abs(points.get(selectedIndex).x - points.get(axleIndices[0]).x);
                        float leftDistFromScreen = delta.x - axleHalfWidth - minAxlePosition;
                        float rightDistFromScreen = maxAxlePosition - (delta.x + axleHalfWidth);
                        for (int i = 0; i < axleIndices.length; i++) {
                            float normalizedDistVector = (points.get(axleIndices[i]).x - points.get(selectedIndex).x) / axleHalfWidth;
                            if (rightDistFromScreen < 0) {
                                points.get(axleIndices[i]).x = delta.x + (axleHalfWidth + rightDistFromScreen) * normalizedDistVector;
                            } else if (leftDistFromScreen < 0) {
                                points.get(axleIndices[i]).x = delta.x + (axleHalfWidth + leftDistFromScreen) * normalizedDistVector;
                            } else {
                                points.get(axleIndices[i]).x += deltaX;
                            }
                        }
                        points.get(selectedIndex).x = delta.x;
                    } else if (selectedIndex == axleIndices[0]) {
                        // dont move rear axle out of screen
                        float rearOffset = delta.x - points.get(selectedIndex).x;
                        // Dragging one axle marker moves the other by the same amount in the
                        // opposite direction, keeping their midpoint fixed. For markers at 400 and
                        // 600, dragging the first to 380 moves the second to 620. If either marker
                        // would leave the limits, neither moves.
                        PointF rearDelta = new PointF();
                        rearDelta.x = points.get(axleIndices[1]).x - rearOffset;
                        if ((rearDelta.x > minAxlePosition) && (rearDelta.x < maxAxlePosition) && (delta.x > minAxlePosition) && (delta.x < maxAxlePosition)) {
                            points.get(axleIndices[1]).x = rearDelta.x;
                            points.get(selectedIndex).x = delta.x;
                        }
                    } else if (selectedIndex == axleIndices[1]) {
                        // dont move front axle out of screen
                        if ((points.get(axleIndices[0]).x > minAxlePosition) && (points.get(axleIndices[0]).x < maxAxlePosition)) {
                            // Same mirrored move for the second marker, but it also requires the
                            // first marker to be inside the limits already.
                            float frontOffset = delta.x - points.get(selectedIndex).x;
                            PointF frontDelta = new PointF();
                            frontDelta.x = points.get(axleIndices[0]).x - frontOffset;
                            if ((frontDelta.x > minAxlePosition) && (frontDelta.x < maxAxlePosition) && (delta.x > minAxlePosition) && (delta.x < maxAxlePosition)) {
                                points.get(axleIndices[0]).x = frontDelta.x;
                                points.get(selectedIndex).x = delta.x;
                            }
                        }
                    } else {
                        // Tool sliders and ruler endpoints simply take the new x.
                        points.get(selectedIndex).x = delta.x;
                    }
                }


                // Full rim bitmap height in image units, used as the lowest allowed y for markers
                // when the image top is not under the action bar.
                float axleSliderHalfHeight = bitmapRimLeftSlider.getHeight() / getScaleYFromMatrix();
                // handle y axis
                // get top coordinate
                float[] topLeftMatrix = new float[2];
                topLeftMatrix[0] = 0;
                topLeftMatrix[1] = 0;
                // View position of the image's top-left corner, used to tell whether the top of
                // the image is hidden behind the action bar.
                Matrix imageMatrix = getImageMatrix();
                if (imageMatrix != null) {
                    imageMatrix.mapPoints(topLeftMatrix);
                }
                // keep the axle sliders below the action bar
                float minYPosition = topLeftMatrix[1] < actionBarHeight ? (actionBarHeight - topLeftMatrix[1] + bitmapRimLeftSlider.getHeight()) / getScaleYFromMatrix(): axleSliderHalfHeight;
                // When the image top is under the action bar, the minimum y is the image row at
                // the bar's bottom edge plus one rim height, so a dragged rim stays visible below
                // the bar.
                if (delta.y > minYPosition && delta.y < imageHeight) {
                    // keep axles at the same y layout
                    if (selectedIndex == axleIndices[0]) {
                        // Both axle markers always share one y, so moving either one vertically
                        // moves its partner too.
                        points.get(axleIndices[1]).y = delta.y;
                    } else if (selectedIndex == axleIndices[1]) {
                        points.get(axleIndices[0]).y = delta.y;
                    }

                    // For tool sliders the y is their own touch-down y mapped back, so they keep
                    // their height.
                    points.get(selectedIndex).y = delta.y;
                }

                invalidate();
                return true;
            }
        }
        return true;
    }

    /**
     * Expects at least four entries in toolIndices order; the array is kept, not copied, so later
     * changes by the caller take effect on the next draw or touch.
     */
    public void setDrawRulerFlags(boolean[] drawRulerFlags) {
        this.drawRulerFlags = drawRulerFlags;
    }

    /**
     * Set "reset points" flag.
     * @param flagResetPoints - if true, the points are reset on the next draw
     */
    public void setFlagResetPoints(boolean flagResetPoints) {
        this.resetPointsFlag = flagResetPoints;
    }

    /**
     * Sets ROL value
     */
    public void setROL(double val) {
        // Changing the reference length rescales every displayed distance on the next draw.
        rol = val;
        invalidate();
    }

    /**
     * Sets ROL axle
     */
    public void setRolAxle(int axle) {
        // Argument indexes axleCenterIndices, so only 0 or 1 are valid. The axle markers are
        // re-centred 5dp either side of the chosen middle slider, and their y stays unchanged.
        rolAxleIndex = axle;
        points.get(axleIndices[0]).x = points.get(axleCenterIndices[axle]).x - dpToPx(5);
        points.get(axleIndices[1]).x = points.get(axleCenterIndices[axle]).x + dpToPx(5);
        mapPointsToView();
        invalidate();
    }

    /**
     * Sets array of labels for ruler ends
     */
    public void setRulerLabelArray(String[] rulerLabels) {
        this.rulerLabels = rulerLabels;
        invalidate();
    }

    /**
     * Sets units label
     * @param units units label
     */
    public void setUnits(String units) {
        this.units = units;
        invalidate();
    }
    /**
     * Sets units koefficient
     * @param unitsKoef factor applied to the displayed distances
     */
    public void setUnitsKoef(float unitsKoef) {
        // Stored as a double and applied only to the displayed labels, not to the values returned
        // by getDistances.
        this.unitsKoef = unitsKoef;
        invalidate();
    }
}
