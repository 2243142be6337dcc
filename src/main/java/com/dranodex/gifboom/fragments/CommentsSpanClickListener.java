/*
 * Clickable span over the view-all-comments link in the preview; a tap opens the comments screen
 * through openComments.
 */
package com.dranodex.gifboom.fragments;

import android.text.style.ClickableSpan;
import android.view.View;

		class CommentsSpanClickListener extends ClickableSpan {

			final ItemDetailFragment owner;
			CommentsSpanClickListener(ItemDetailFragment owner)  {
				this.owner = owner;
			}
			
			@Override
			public void onClick(View widget) {
				owner.openComments();
			}
		}
