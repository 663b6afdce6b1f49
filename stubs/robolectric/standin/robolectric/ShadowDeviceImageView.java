package standin.robolectric;

import android.view.Choreographer;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.ImageView;

import org.robolectric.annotation.Filter;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

/**
 * An image view's animation as the device's draw path runs it, frame by frame, where Robolectric's own runner never
 * tells the view: Android starts it on the first frame that draws the view in its parent, calling the view's
 * onAnimationStart(), and at its end clears it (unless it fills after) and calls onAnimationEnd(), which a
 * pull-to-refresh spinner's circle answers with the refresh; one cleared or replaced before its end tells nothing. It
 * shadows ImageView, which has no shadow of Robolectric's own, not View: the views that have one (ViewGroup,
 * TextView...) could not take a View shadow's methods, and keep Robolectric's runner.
 */
@Implements(ImageView.class)
public class ShadowDeviceImageView extends ShadowView {

	@Filter(order = Filter.Order.AFTER)
	@Override
	protected void setAnimation(final Animation animation) {
		if (animation == null) {
			return;
		}
		Choreographer.getInstance().postFrameCallback(new Choreographer.FrameCallback() {
			private final Transformation transformation = new Transformation();

			@Override
			public void doFrame(long frameTimeNanos) {
				if (realView.getAnimation() != animation) {
					return;
				}
				if (!animation.isInitialized() && realView.getParent() instanceof View) {
					View parent = (View) realView.getParent();
					animation.initialize(realView.getWidth(), realView.getHeight(), parent.getWidth(), parent.getHeight());
					ReflectionHelpers.callInstanceMethod(realView, "onAnimationStart");
				}
				if (!animation.isInitialized()
						|| animation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), transformation)) {
					Choreographer.getInstance().postFrameCallback(this);
				} else {
					if (!animation.getFillAfter()) {
						realView.clearAnimation();
					}
					ReflectionHelpers.callInstanceMethod(realView, "onAnimationEnd");
				}
			}
		});
	}
}
