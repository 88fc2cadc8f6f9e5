/*
 * Wraps one chart view that the user can drag sideways, with its home box in baseX, baseY, width
 * and height, shifted by offsetX. A drag moves and fades the view; once it passes an eighth of the
 * width, settle either switches SliderManager to the neighbouring group (side 0) or cycles
 * houseSystem of item 1's panel (side 1), then plays a fade-and-slide entry. A press held still
 * for one second on a panel of chart type 1 opens details of the nearest aspect marker. Items are
 * reached through SliderManager.currentGroup, so the touched item is taken to belong to it.
 */
package com.tormezo.astrology.slider;

import android.graphics.Canvas;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.tormezo.astrology.AppGlobals;
import com.tormezo.astrology.Interfaces.ButtonFactory;
import com.tormezo.astrology.Interfaces.DisplayScale;
import com.tormezo.astrology.Interfaces.DrawingScrollView;
import com.tormezo.astrology.chart2.ChartRenderer;
import com.tormezo.astrology.chart2.ChartRenderer2;

public class SliderItem {
	public DrawingScrollView 	view;
	
	public ChartRenderer 		panel;
	int					side;
	SliderGroup			group;
	
	public int			offsetX = 0;
	int					slideDistance = 0;
	float				slideStep = 1;
	int					savedLeftMargin = 0;
	public float 		baseX;
	public float 		baseY;
	public float 		width;
	public float 		height;
	public int 			orientation;

	/************************************************************************/
	public SliderItem(int panelSide, SliderGroup itemGroup) {
		/********************************************************************/
        side  = panelSide;
		view = new DrawingScrollView(SliderItem.this);
		
		// With a single group the side-0 item gets no touch listener and cannot be swiped; side-1
		// items always get one.
		if (SliderManager.groupCount!=1 || panelSide != 0) attachTouchListener(view);
		group = itemGroup;
		
		group.container.addView(view);		
	}
	
	/************************************************************************/
	public void applyLayout() {
		/********************************************************************/
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int)width, (int)height);
		// Built fresh each time, with offsetX added to the home x.
		layoutParams.leftMargin = (int) baseX+offsetX;
		layoutParams.topMargin  = (int) baseY;
		view.setLayoutParams(layoutParams);
	}
	
	/************************************************************************/
	public void startSlide(int distance) {
		/********************************************************************/
		slideDistance = distance;
		// Alpha 0 tells animRunnable this is the first frame; removing pending callbacks keeps two
		// animations from running at once.
		view.setAlpha(0);
		animHandler.removeCallbacks(animRunnable);
		animHandler.postDelayed(animRunnable, 20);		
	}

	Handler 		animHandler = new Handler();
	Runnable 		animRunnable = new Runnable() {
		@Override
		public void run() {
			/************************************************************************/
			float  alpha = view.getAlpha();
			// The view's alpha doubles as progress, rising by 0.1 per frame.
			slideStep = alpha+0.1f;

			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
			
			// The first frame saves the margin and jumps a tenth of the screen width against
			// slideDistance; later frames move back a hundredth of the width each. With a 1000 px
			// screen and distance -1, the view jumps 100 px right, then comes back 10 px per
			// frame.
			if (alpha == 0) {
				savedLeftMargin = layoutParams.leftMargin;
				float move = (float) layoutParams.leftMargin;
				float offset = DisplayScale.screenWidth*10/10;
				float delta = (slideStep-alpha)*offset*slideDistance;
				layoutParams.leftMargin = (int) (move-delta);				
			} else {
				float move = (float) layoutParams.leftMargin;
				float offset = DisplayScale.screenWidth/10;
				float delta = (slideStep-alpha)*offset*slideDistance;
				layoutParams.leftMargin = (int) (delta+move);				
			}

			if (slideStep > 1) slideStep = 1;
			
			view.setAlpha(slideStep);

			// Re-posts every 5 ms until progress reaches 1; the last frame restores the saved
			// margin, so the view ends exactly where it started.
			if (slideStep!=1) {
				animHandler.removeCallbacks(animRunnable);
				animHandler.postDelayed(animRunnable, 5);
			}
			
			if (slideStep == 1) {
				layoutParams.leftMargin = savedLeftMargin;
				AppGlobals.mainImageView.invalidate();
			}
			
			view.setLayoutParams(layoutParams);
		}
	};

	/************************************************************************/
	private void settle(View touchedView, RelativeLayout.LayoutParams layoutParamsUp,
			                              RelativeLayout.LayoutParams layoutParamsDwn) {
		/********************************************************************/
		int distance = -1;
		// The same threshold the drag uses: more than width/8 from home, so with width 1080 a
		// displacement of 136 px or more counts as a swipe.
		if (Math.abs(layoutParamsUp.leftMargin-(baseX+offsetX)) > width/8) {
			//-------------------------------------------------------------------------------------	
			if (side==0) {
				//-------------------------------------------------------------------------------------	
				if (layoutParamsUp.leftMargin <= baseX+offsetX) {
					SliderManager.currentIndex++;
					if (SliderManager.currentIndex > SliderManager.groupCount-1)
						SliderManager.currentIndex = 0;
				} else {
					SliderManager.currentIndex--;
					if (SliderManager.currentIndex < 0)
						SliderManager.currentIndex = SliderManager.groupCount-1;
					distance = 1;
				}
				
				SliderManager.selectGroup(SliderManager.currentIndex);
				
				// Every item of the newly selected group plays the entry animation.
				for (int a = 0; a < SliderManager.currentGroup.items.size(); a++) {
					SliderItem sliderItem = SliderManager.currentGroup.items.get(a);
					sliderItem.startSlide(distance);								
				}
				
				AppGlobals.mainImageView.invalidate();
				AppGlobals.mainMenu.activateSelected();
				//-------------------------------------------------------------------------------------
			} else {
				//-------------------------------------------------------------------------------------
				ChartRenderer panel0 = SliderManager.currentGroup.items.get(0).panel;
				ChartRenderer panel1 = SliderManager.currentGroup.items.get(1).panel;
				
				// houseSystem cycles through sizeSteps[panel0.chartType] values, so the count
				// depends on the first panel's chart type; with 3 values, left swipes go 0, 1, 2,
				// 0.
				if (layoutParamsUp.leftMargin <= baseX+offsetX) {
					panel1.houseSystem++;
					if (panel1.houseSystem > panel1.sizeSteps[panel0.chartType]-1)
						panel1.houseSystem = 0;
				} else {
					panel1.houseSystem--;
					if (panel1.houseSystem < 0)
						panel1.houseSystem = panel1.sizeSteps[panel0.chartType]-1;
					distance = 1;
				}
				
				panel1.chartView.startSlide(distance);
				AppGlobals.mainImageView.invalidate();
				AppGlobals.mainMenu.activateSelected();
				//-------------------------------------------------------------------------------------
			}
			//-------------------------------------------------------------------------------------
		} else {
			//-------------------------------------------------------------------------------------
			if (side==0) {
				// Below the threshold, item 1, which was dragged along with the side-0 item, goes
				// back home at full alpha.
				int neighbourIndex = 1;
				SliderItem neighbour = SliderManager.currentGroup.items.get(neighbourIndex);
				
				int newBaseX = (int) neighbour.baseX;
				layoutParamsDwn.leftMargin =  newBaseX + neighbour.offsetX;
				layoutParamsDwn.topMargin =  (int) neighbour.baseY;
				layoutParamsDwn.rightMargin =  0;
				layoutParamsDwn.bottomMargin =  0;
				
				neighbour.view.setLayoutParams(layoutParamsDwn);
				neighbour.view.setAlpha(1f);
			}
			
			touchedView.setAlpha(1f);
			//-------------------------------------------------------------------------------------
		}
		
		// In every case the touched view snaps back to its home box.
		layoutParamsUp.leftMargin = (int) baseX+offsetX;
		layoutParamsUp.topMargin = (int) baseY;
		layoutParamsUp.rightMargin = 0;
		layoutParamsUp.bottomMargin = 0;
		touchedView.setLayoutParams(layoutParamsUp);
	}
	
	/************************************************************************/
	int downRawX;
	int downRawY;
	int downX;
	int downY;
	int upRawX = 0;
	int upRawY = 0;
	int startRawX;
	int startRawY;
	
	//-----------------------------------------------------------------------
	Handler longPressHandler = new Handler();
	Runnable longPressRunnable = new Runnable() {
		public void run() {
			//-------------------------------------------------------------------------------------
			// Don't fire if user slid since the down; moves rebase downRawX, so it is kept in startRawX
			int diffX = Math.abs(upRawX - startRawX);
			int diffY = Math.abs(upRawY - startRawY);			
			if (diffX >= 10 || diffY >= 10) return;
			
			if (panel.renderKind != 1) return;
			if (panel.drawnTable != 203) return;

			// Search closest marker
			int foundIndex = -1;			
			int minDist = Integer.MAX_VALUE;
			
			for (int a = 0; a < panel.aspectMarkers.size(); a++) {
				//-------------------------------------------------------------------------------------
				ChartRenderer2.AspectMarker aspect = panel.aspectMarkers.get(a);
				// Manhattan distance in view coordinates, since downX comes from getX; a press at
				// (50,60) and a marker at (80,100) are 70 apart, under the 100 limit.
				int dist = Math.abs(downX - aspect.pixelX) +
						   Math.abs(downY - aspect.pixelY);
				
				if (dist < minDist) {
					//-------------------------------------------------------------------------------------
					minDist = dist;
					foundIndex = a;
					//-------------------------------------------------------------------------------------
				}
			}

			// If close, fire
			if (minDist < 100 && foundIndex != -1) {
				ButtonFactory.showAspectDetails(panel.aspectMarkers.get(foundIndex), panel);
			}				
		}
	};

	/************************************************************************/
	private void attachTouchListener(DrawingScrollView view) {
		/********************************************************************/
		view.setOnTouchListener(new View.OnTouchListener() {
			/****************************************************************/
			boolean sliding = false;
			
			/****************************************************************/
			@Override
			public boolean onTouch(View touchedView, MotionEvent event) {
				/************************************************************/
				boolean	onTouchResult = false;
				// layoutParamsUp is the view's own params object, changed in place; for side 0,
				// layoutParamsDwn is item 1's, so both are shifted together.
				RelativeLayout.LayoutParams layoutParamsUp = (RelativeLayout.LayoutParams) touchedView.getLayoutParams();
					
				RelativeLayout.LayoutParams layoutParamsDwn = null;
					
				if (side == 0) {
					SliderItem neighbour = SliderManager.currentGroup.items.get(1);
					layoutParamsDwn = (RelativeLayout.LayoutParams) neighbour.view.getLayoutParams();
				}

				// Handle the current gesture
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					sliding = false;
										
					orientation = AppGlobals.mainActivity.getResources().getConfiguration().orientation;
						
					downRawX = (int) event.getRawX();
					downRawY = (int) event.getRawY();
						
					downX = (int) event.getX();
					downY = (int) event.getY();
						
					// Up and start points begin at the down point, so a press with no move passes
					// the long-press distance check.
					upRawX = downRawX;
					upRawY = downRawY;
					startRawX = downRawX;
					startRawY = downRawY;
						
					touchedView.setLayoutParams(layoutParamsUp);
						
					// The long press is armed only on chart type 1 and is cancelled on ACTION_UP.
					if (panel.chartType==1) {
						//-----------------------------------------------------------------------
						longPressHandler.removeCallbacks(longPressRunnable);
						longPressHandler.postDelayed(longPressRunnable, 1000);
						//-----------------------------------------------------------------------
					}
						
					onTouchResult = true;

					break;

				case MotionEvent.ACTION_UP:
					//------------------------------------------------
					longPressHandler.removeCallbacks(longPressRunnable);
					// sliding means settle already ran during a move, so the release does nothing
					// more.
					if (!sliding) {
						//------------------------------------------------
						layoutParamsUp.leftMargin += (int) event.getRawX() - downRawX;
						settle(touchedView, layoutParamsUp, layoutParamsDwn);
					}
					onTouchResult = true;

					break;

				case MotionEvent.ACTION_MOVE:
					//------------------------------------------------
					upRawX = (int) event.getRawX();
					upRawY = (int) event.getRawY();
					//------------------------------------------------
					if (!sliding) {
						//------------------------------------------------
						layoutParamsUp.leftMargin += (int) event.getRawX() - downRawX;
							
						if (side==0) {
							layoutParamsDwn.leftMargin += (int) event.getRawX() - downRawX;
						}
							
						// Fade is five times the displacement as a share of width: 100 px of 1000
						// gives alpha 0.5, and just before the width/8 threshold alpha is 0.375,
						// so it never goes negative.
						float fadeAmount = Math.abs(layoutParamsUp.leftMargin-(baseX+offsetX))/width*5f;
						float alpha = 1f-fadeAmount;
							
						touchedView.setAlpha(alpha);
						if (side==0) {
							SliderItem neighbour1 = SliderManager.currentGroup.items.get(1);
							neighbour1.view.setAlpha(alpha);
						}
							
						if (Math.abs(layoutParamsUp.leftMargin-(baseX+offsetX)) > width/8) {
							//----------------------------------------------------------------
							sliding = true;
							settle(touchedView, layoutParamsUp, layoutParamsDwn);
							//----------------------------------------------------------------
						} else {
							//----------------------------------------------------------------
							downRawX = (int) event.getRawX();
							downRawY = (int) event.getRawY();
							touchedView.setLayoutParams(layoutParamsUp);
							//----------------------------------------------------------------
						}
					}
						
					onTouchResult = true;
					
					break;
				}

				// Returning true for down, move and up keeps the gesture coming to this view;
				// other actions return false.
				return onTouchResult;
			}
		});

	}

	/************************************************************************/
	public void draw(Canvas canvas) {
		/********************************************************************/
		panel.draw(canvas);
	}
}
