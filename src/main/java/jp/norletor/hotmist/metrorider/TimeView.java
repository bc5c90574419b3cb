/*
 * Shows one train time as centered text over a white shape: a full rectangle for a stopping time,
 * a V-shaped band for a passing time, and nothing for an invalid one. setTime stores the time and
 * the text, and onDraw picks the shape from the stored time. The shapes, the paint and the density
 * are static and built by the first instance.
 */
package jp.norletor.hotmist.metrorider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.Gravity;
import android.widget.TextView;

public class TimeView extends TextView {
    private static float sp = 0f;
    /**
     * Shared by all instances and built once, while sp is still 0.
     */
    private static Path stop = new Path();
    private static Path pass = new Path();
    private static Paint paint = new Paint();
    private int time;
    static {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeJoin(Paint.Join.MITER);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xffffffff);
    }
    public TimeView(final Context context) {
        super(context);
        if (sp == 0f) {
            sp = context.getResources().getDisplayMetrics().scaledDensity;

            // A V-shaped band 6sp thick, pointing down to the middle of the width at 20sp.
            pass.moveTo(0, 2 * sp);
            pass.lineTo(0, 8 * sp);
            pass.lineTo(38.50f * sp / 2, 20 * sp);
            pass.lineTo(38.50f * sp, 8 * sp);
            pass.lineTo(38.50f * sp, 2 * sp);
            pass.lineTo(38.50f * sp / 2, 14 * sp);
            pass.close();

            // A rectangle filling the minimum size set below.
            stop.moveTo(0, 0);
            stop.lineTo(0, 22 * sp);
            stop.lineTo(38.50f * sp, 22 * sp);
            stop.lineTo(38.50f * sp, 0);
            stop.close();
        }

        setMinWidth((int) (38.50f * sp));
        setMinHeight((int) (22 * sp));
        setGravity(Gravity.CENTER);
    }

    public void setTime(final LineInfo.Train t, final int idx) {
        // A null train stores -4 and empty text.
        time = t == null ? -4 : t.getTime(idx);
        setText(t == null ? "" : t.getTimeString(idx));
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // Shapes are drawn before super.onDraw so the text lands on top.
        switch (time) {
            case LineInfo.Train.NOBTIME:
                canvas.drawPath(pass, paint);
                break;
            case LineInfo.Train.INVALTIME:
                break;
            default:
                canvas.drawPath(stop, paint);
                break;
        }
        super.onDraw(canvas);
    }
}
