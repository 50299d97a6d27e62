/*
 * Provides a finger-drawing surface: touch events build a smoothed Path shown live, which is
 * committed into an off-screen bitmap when the finger lifts; getBitmap hands that bitmap out. A
 * blue circle follows the finger while dragging. Each resize and each touch start report to the
 * owning ControlCanvas through setHasCanvas, then call module.validateControls, so the control
 * knows whether anything has been drawn since the last resize.
 */
package profiles.controls.RasCanvas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import com.fenlarel.routeassistant2.MainActivity;

import debug.RmDebug;

import profiles.controls.ControlCanvas;

public class RasCanvas extends View {

    private ControlCanvas control;

    public int width;
    public int height;

    private Bitmap mBitmap;

    private Canvas mCanvas;

    private Path mPath;

    private Paint mBitmapPaint;

    Context context;

    private Paint circlePaint;

    private Path circlePath;

    private Paint mPaint;

    public RasCanvas(Paint p, ControlCanvas control) {
        super(MainActivity.getInstance());
        this.control = control;
        mPaint = p;

        context = MainActivity.getInstance();

        mPath = new Path();
        mBitmapPaint = new Paint(Paint.DITHER_FLAG);

        circlePaint = new Paint();
        circlePath = new Path();
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(Color.BLUE);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeJoin(Paint.Join.MITER);
        circlePaint.setStrokeWidth(4f);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Every size change replaces the bitmap with a blank one, discarding earlier strokes,
        // which is why the control is then marked as having no drawing.
        mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
        control.setHasCanvas(false);
        control.module.validateControls();
    }

    @Override
    protected void onDraw(android.graphics.Canvas canvas) {
        super.onDraw(canvas);

        // Desactiva el ScrollView o LinearLayout que se encuentra afuera
        getParent().requestDisallowInterceptTouchEvent(true);
        // Committed strokes are drawn first, then the live stroke, then the cursor circle on top.
        canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
        canvas.drawPath(mPath, mPaint);
        canvas.drawPath(circlePath, circlePaint);
    }

    private float mX, mY;
    private static final float TOUCH_TOLERANCE = 4;

    private void touch_start(float x, float y) {
        //focus next paara quitar el softkeyboard de los campos de texto
        hideSoftKeyboard();
        mPath.reset();
        mPath.moveTo(x, y);
        mX = x;
        mY = y;
        RmDebug.Log("MINOR54ww", "Paso por aqui");
        this.control.setHasCanvas(true);
        this.control.module.validateControls();
    }

    public void hideSoftKeyboard(){
        RmDebug.Log("MINOR54","TOCANNDO EL CAMBVAS primera vez y llamando metodo .........");
        control.focusNext();
    }

    private void touch_move(float x, float y) {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        // Moves under 4 px on both axes are skipped to filter jitter. From (10,10) to (20,14),
        // dx=10, so a curve with control point (10,10) ends at the midpoint (15,12), and (20,14)
        // becomes the last point.
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
            mX = x;
            mY = y;

            circlePath.reset();
            circlePath.addCircle(mX, mY, 30, Path.Direction.CW);
        }
    }

    private void touch_up() {
        // Closes the stroke, burns it into the bitmap, then clears the live path so onDraw does
        // not paint it twice.
        mPath.lineTo(mX, mY);
        circlePath.reset();

        mCanvas.drawPath(mPath, mPaint);
        mPath.reset();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        float x = e.getX();
        float y = e.getY();

        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touch_start(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                touch_move(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                touch_up();
                invalidate();
                break;
        }

        // Returning true claims the gesture so MOVE and UP events keep arriving; other actions
        // fall through the switch untouched.
        return true;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }
}
