package com.github.florent37.shapeofview.shapes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the CutCornerView of the shape-of-view library, which is not served for this
 * support-library app: a container that cuts its four corners off, all it is used for on the home grid.
 */
public class CutCornerView extends FrameLayout {
    private final Path path = new Path();
    private final float cut;

    public CutCornerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cut = 16 * context.getResources().getDisplayMetrics().density;
        setWillNotDraw(false);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        path.reset();
        path.moveTo(cut, 0);
        path.lineTo(w - cut, 0);
        path.lineTo(w, cut);
        path.lineTo(w, h - cut);
        path.lineTo(w - cut, h);
        path.lineTo(cut, h);
        path.lineTo(0, h - cut);
        path.lineTo(0, cut);
        path.close();
    }

    @Override
    public void draw(Canvas canvas) {
        int save = canvas.save();
        canvas.clipPath(path);
        super.draw(canvas);
        canvas.restoreToCount(save);
    }
}
