/*
 * Appends three dots to a TextView's text and animates them. build rewrites the text with one
 * JumpingSpan per dot and posts the instance itself to the view. Each run lifts at most one dot,
 * invalidates and reposts, so the loop continues on the view's message queue until the text stops
 * being Spanned or no longer carries the first span. A later build on the same view cuts off the
 * earlier dots before appending new ones.
 */
package com.cyleza.widget;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;
import android.widget.TextView;

/**
 * 在TextView文字后面加上跳动的三个点（加载中...）
 * 用法：JumpingBeans.with(textView).appendJumpingDots().build();
 */
public class JumpingBeans implements Runnable {

	private static final String DOTS = "...";
	/**
	 * 每一帧的间隔（毫秒）
	 */
	private static final int FRAME_DELAY = 180;

	private final TextView textView;
	private final JumpingSpan[] spans;
	private int frame = 0;

	private JumpingBeans(TextView textView, JumpingSpan[] spans) {
		this.textView = textView;
		this.spans = spans;
	}

	public static Builder with(TextView textView) {
		return new Builder(textView);
	}

	@Override
	public void run() {
		CharSequence text = textView.getText();
		// 文字被替换后不再跳动
		if (!(text instanceof Spanned) || ((Spanned) text).getSpanStart(spans[0]) < 0) {
			return;
		}
		// Cycles through spans.length + 1 states. With three dots the frames from the start go 1,
		// 2, 3, 0, 1..., raising the second dot, the third, none, then the first, so one frame in
		// four shows every dot at rest.
		frame = (frame + 1) % (spans.length + 1);
		for (int i = 0; i < spans.length; i++) {
			spans[i].jumping = (i == frame);
		}
		// The spans only change the paint, so a redraw is enough to show the new frame.
		textView.invalidate();
		textView.postDelayed(this, FRAME_DELAY);
	}

	public static class Builder {
		private final TextView textView;
		private boolean appendDots = false;

		private Builder(TextView textView) {
			this.textView = textView;
		}

		/**
		 * 在文字后面加上三个跳动的点
		 */
		public Builder appendJumpingDots() {
			appendDots = true;
			return this;
		}

		public JumpingBeans build() {
			CharSequence text = textView.getText();
			// 再次build时先去掉上次加上的点
			if (text instanceof Spanned) {
				JumpingSpan[] old = ((Spanned) text).getSpans(0, text.length(), JumpingSpan.class);
				if (old.length > 0) {
					// Cuts at the earliest old dot span and drops everything after it; for
					// "Loading..." with dots at 7 to 9 the text becomes "Loading".
					int start = text.length();
					for (JumpingSpan span : old) {
						start = Math.min(start, ((Spanned) text).getSpanStart(span));
					}
					text = text.subSequence(0, start);
				}
			}
			SpannableStringBuilder builder = new SpannableStringBuilder(text);
			// Without appendJumpingDots the array is empty, the text gets no dots and no run is
			// posted, which keeps run from reading spans[0].
			JumpingSpan[] spans = new JumpingSpan[appendDots ? DOTS.length() : 0];
			if (appendDots) {
				int start = builder.length();
				builder.append(DOTS);
				for (int i = 0; i < spans.length; i++) {
					spans[i] = new JumpingSpan();
					builder.setSpan(spans[i], start + i, start + i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
			textView.setText(builder);
			JumpingBeans beans = new JumpingBeans(textView, spans);
			if (spans.length > 0) {
				textView.postDelayed(beans, FRAME_DELAY);
			}
			return beans;
		}
	}

	/**
	 * 跳动的点：jumping为true时向上抬起
	 */
	private static class JumpingSpan extends CharacterStyle implements UpdateAppearance {
		boolean jumping = false;

		@Override
		public void updateDrawState(TextPaint tp) {
			// With an ascent of -40 px, the lifted dot's baseline moves up by 10 px.
			if (jumping) {
				// ascent为负数，基线上移四分之一字高
				tp.baselineShift += (int) (tp.ascent() / 4);
			}
		}
	}
}
