// Stand-in for BadgeView's QBadgeView (q.rorbin.badgeview, not served by Maven Central): only the members the app
// calls. Draws a red number badge (0 none, over 99 "99+") at a corner of its target, a ViewGroup it joins;
// binding another target moves it there.
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

public class QBadgeView extends View implements Badge {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int number;
    private float textSize = sp(11);
    private int gravity = Gravity.END | Gravity.TOP;
    private boolean showShadow = true;

    public QBadgeView(Context context) {
        super(context);
    }

    @Override
    public Badge bindTarget(View targetView) {
        // The target must be a ViewGroup here or the cast throws, unlike the library, which wraps
        // any view in a container with the badge.
        if (getParent() != targetView) {
            if (getParent() != null) {
                ((ViewGroup) getParent()).removeView(this);
            }
            ((ViewGroup) targetView).addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return this;
    }

    @Override
    public Badge setBadgeNumber(int badgeNumber) {
        number = badgeNumber;
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgeTextSize(float size, boolean isSpValue) {
        textSize = isSpValue ? sp(size) : size;
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgeGravity(int gravity) {
        this.gravity = gravity;
        invalidate();
        return this;
    }

    @Override
    public Badge setShowShadow(boolean showShadow) {
        this.showShadow = showShadow;
        invalidate();
        return this;
    }

    @Override
    public void hide(boolean animate) {
        // animate is ignored here, while the library plays a hiding animation when it is true.
        setBadgeNumber(0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Negative numbers draw nothing here, while the library shows a plain dot without text for
        // them.
        if (number <= 0) {
            return;
        }
        String text = number > 99 ? "99+" : String.valueOf(number);
        paint.setTextSize(textSize);
        float height = textSize * 1.5f, width = Math.max(height, paint.measureText(text) + textSize);
        int absolute = Gravity.getAbsoluteGravity(gravity, getLayoutDirection());
        int horizontal = absolute & Gravity.HORIZONTAL_GRAVITY_MASK, vertical = absolute & Gravity.VERTICAL_GRAVITY_MASK;
        float left = horizontal == Gravity.LEFT ? 0 : horizontal == Gravity.RIGHT ? getWidth() - width : (getWidth() - width) / 2;
        float top = vertical == Gravity.TOP ? 0 : vertical == Gravity.BOTTOM ? getHeight() - height : (getHeight() - height) / 2;
        RectF rect = new RectF(left, top, left + width, top + height);
        paint.setColor(Color.RED);
        paint.setShadowLayer(showShadow ? height / 8 : 0, 0, showShadow ? height / 16 : 0, 0x55000000);
        canvas.drawRoundRect(rect, height / 2, height / 2, paint);
        paint.clearShadowLayer();
        paint.setColor(Color.WHITE);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        canvas.drawText(text, rect.centerX() - paint.measureText(text) / 2, rect.centerY() - (metrics.ascent + metrics.descent) / 2, paint);
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }
}
