/*
 * Fades the double-tap overlay back out once its grow animation ends: after a 500 ms delay the
 * alpha goes to 0 over 100 ms, leaving the view visible but transparent. The start, repeat and
 * cancel callbacks do nothing.
 */
package com.dranodex.gifboom.fragments;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

	class LikeAnimationListener implements
			com.nineoldandroids.animation.Animator.AnimatorListener {
		
		final ItemDetailFragment owner;
		LikeAnimationListener(ItemDetailFragment owner) {
			
			this.owner = owner;
		}
		
		@Override
		public void onAnimationStart(Animator animation) {
		}
		
		@Override
		public void onAnimationRepeat(Animator animation) {
		}
		
		@Override
		public void onAnimationEnd(Animator animation) {

			ObjectAnimator fadeOut = ObjectAnimator.ofFloat(owner.doubleTapLikeView, "alpha", 0f).setDuration(100);
			fadeOut.setStartDelay(500);
			fadeOut.start();

		}
		
		@Override
		public void onAnimationCancel(Animator animation) {
		}

	}
