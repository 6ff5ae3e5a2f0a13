/*
 * Builds a multi-step, full-screen tutorial over the activity's window, with each step
 * highlighting one screen region under a mask plus a tip and a button. The constructor records
 * screen rectangles of the given views and builds one GuideMaskView per rectangle. setupViews then
 * creates the tips and buttons, hides everything except the first step, and wires the listeners
 * that move between steps. attachToWindow must be called next to stack every mask, tip and button
 * in one RelativeLayout on the decor view. Steps advance through button taps and the public show
 * methods, and dismiss removes the layout and hands control back to MainActivity.
 */
package com.torvovex.helper.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.miaoquanmao.R;
import com.torvovex.helper.activity.LoadingActivity;
import com.torvovex.helper.activity.MainActivity;
import com.torvovex.helper.activity.ManualGuideDialogActivity;
import com.torvovex.helper.coupon.SubFunctionFragment;

import com.torvovex.helper.utils.PrefsUtils;
import com.torvovex.helper.utils.ScreenUtils;

public class CouponGuideOverlay {
    public static final int CENTER = 0;

    private Activity activity;
    private View overlayView;
    private View anchorView;
    private PullToRefreshListView listView;
    /**
     * When set, the confirm button hands off to this fragment's accessibility popup instead of
     * advancing to the manual step itself.
     */
    private SubFunctionFragment callback;
    
    /**
     * Screen-pixel rectangles stored as {left, top, right, bottom}, one per constructor view; an
     * area stays null when its view was passed as null.
     */
    private int[] firstArea;
    private int[] secondArea;
    private int[] thirdArea;
    private int[] fourthArea;
    private int[] sixthArea;
    /**
     * Built from contentView's rectangle moved up by overlayView's height; maskBottom's touch
     * check recomputes these same bounds from secondArea.
     */
    private int[] bottomArea;
    
    /**
     * Masks pair with areas by constructor argument, not by name: maskFirst/firstArea,
     * maskSecond/secondArea, maskFull/thirdArea, maskThird/fourthArea, maskSixth/sixthArea,
     * maskBottom/bottomArea.
     */
    private GuideMaskView maskSecond;
    private GuideMaskView maskFull;
    private GuideMaskView maskFirst;
    private GuideMaskView maskThird;
    private GuideMaskView maskSixth;
    private GuideMaskView maskBottom;
    
    /**
     * Holds every mask, tip and button; attachToWindow adds it to decorView, and dismiss nulls
     * both once it has been removed.
     */
    private RelativeLayout rootLayout;
    private FrameLayout decorView;
    
    /**
     * All six buttons come from createButton with the same label and background; only their
     * listeners differ.
     */
    private TextView nextButton;
    private TextView confirmButton;
    private TextView manualButton;
    private TextView rebateButton;
    private TextView closeButtonBottom;
    private TextView closeButtonTop;
    
    private TextView autoTip;
    private TextView taobaoTip;
    private TextView statusTip;
    private TextView manualTip;
    private TextView rebateTip;
    private TextView taobao2Tip;
    
    /**
     * Set true by the confirm button when a callback exists, or by a touch-down inside firstArea
     * while maskFirst is showing.
     */
    public boolean confirmed = false;
    
    

    /**
     * The views should already be laid out, because getLocationOnScreen, getWidth and getHeight
     * report zeros before layout. bottomArea reads contentView's location and size, so it needs
     * contentView as well as overlayView.
     */
    public CouponGuideOverlay(final Activity activity, final View firstView, final View contentView, final View thirdView, final View fourthView, final PullToRefreshListView listView, View overlayView, View sixthView) {
        this.activity = activity;
        this.anchorView = contentView;
        this.listView = listView;
        int[] firstViewLocation = new int[2];
        int[] contentViewLocation = new int[2];
        int[] thirdViewLocation = new int[2];
        int[] fourthViewLocation = new int[2];
        int[] sixViewLocation = new int[2];
        
        //测试
        com.umeng.socialize.utils.c.a("test","model"+Build.MODEL);
        // On models whose name contains "SM-G95", every captured rectangle is shifted down by
        // dpToPx(20.0F).
        boolean is95= Build.MODEL.contains("SM-G95");
        
        if(firstView!=null){
            firstView.getLocationOnScreen(firstViewLocation);
            // Example: a view at (0, 300) sized 1080x200 gives {0, 300, 1080, 500}; on an SM-G95
            // where dpToPx(20.0F) returns 60 it gives {0, 360, 1080, 560}.
            int[] contentRect = is95 ? new int[]{ firstViewLocation[0], firstViewLocation[1]+ScreenUtils.dpToPx(20.0F), 
			            firstViewLocation[0] + firstView.getWidth(),
			            firstViewLocation[1] + firstView.getHeight()+ScreenUtils.dpToPx(20.0F) }
                    		:new int[]{ firstViewLocation[0], firstViewLocation[1], 
                    			firstViewLocation[0] + firstView.getWidth(),
                    			firstViewLocation[1] + firstView.getHeight() };
            firstArea = contentRect;
        }
        
        if(contentView!=null){
        	contentView.getLocationOnScreen(contentViewLocation);
            int[] contentRect = is95 ? new int[]{ contentViewLocation[0], contentViewLocation[1]+ScreenUtils.dpToPx(20.0F), 
			            contentViewLocation[0] + contentView.getWidth(),
			            contentViewLocation[1] + contentView.getHeight()+ScreenUtils.dpToPx(20.0F) }
            		:new int[]{ contentViewLocation[0], contentViewLocation[1], 
                			contentViewLocation[0] + contentView.getWidth(),
                			contentViewLocation[1] + contentView.getHeight() };
	        secondArea = contentRect;
        }
        
        if(thirdView!=null){
        	thirdView.getLocationOnScreen(thirdViewLocation);
        	int[] layoutRect = is95 ? new int[]{ thirdViewLocation[0], thirdViewLocation[1]+ScreenUtils.dpToPx(20.0F), 
		                             thirdViewLocation[0] + thirdView.getWidth(),
		                             thirdViewLocation[1] + thirdView.getHeight()+ScreenUtils.dpToPx(20.0F) }
    				:new int[]{ thirdViewLocation[0], thirdViewLocation[1], 
    		                             thirdViewLocation[0] + thirdView.getWidth(),
    		                             thirdViewLocation[1] + thirdView.getHeight() };
	        thirdArea = layoutRect;
        }
        
        if(fourthView!=null){
        	fourthView.getLocationOnScreen(fourthViewLocation);
        	int[] layoutRect = is95 ? new int[]{ fourthViewLocation[0], fourthViewLocation[1]+ScreenUtils.dpToPx(20.0F), 
		                             fourthViewLocation[0] + fourthView.getWidth(),
		                             fourthViewLocation[1] + fourthView.getHeight()+ScreenUtils.dpToPx(20.0F) }
		        	:new int[]{ fourthViewLocation[0], fourthViewLocation[1], 
		                            fourthViewLocation[0] + fourthView.getWidth(),
		                            fourthViewLocation[1] + fourthView.getHeight() };
	        fourthArea = layoutRect;
        }
        
        if(sixthView!=null){
        	sixthView.getLocationOnScreen(sixViewLocation);
	        int[] layoutRect = is95 ? new int[]{ sixViewLocation[0], sixViewLocation[1]+ScreenUtils.dpToPx(20.0F), 
		                             sixViewLocation[0] + sixthView.getWidth(),
		                             sixViewLocation[1] + sixthView.getHeight()+ScreenUtils.dpToPx(20.0F) }
    					:new int[]{ sixViewLocation[0], sixViewLocation[1], 
    			                             sixViewLocation[0] + sixthView.getWidth(),
    			                             sixViewLocation[1] + sixthView.getHeight() };
	        sixthArea = layoutRect;
        }
        
        if(overlayView!=null){
	        this.overlayView = overlayView;
	        // Example: contentView at top 1500 with height 200 and overlayView height 300 gives a
	        // top of 1200 and a bottom of 1400, the content rectangle lifted by the overlay's
	        // height.
	        int[] layoutRect = is95 ? new int[]{ contentViewLocation[0], contentViewLocation[1]-overlayView.getHeight()+ScreenUtils.dpToPx(20.0F), 
		                             contentViewLocation[0] + contentView.getWidth(),
		                             contentViewLocation[1] + contentView.getHeight()-overlayView.getHeight()+ScreenUtils.dpToPx(20.0F) } 
		                    :new int[]{ contentViewLocation[0], contentViewLocation[1]-overlayView.getHeight(), 
		                             contentViewLocation[0] + contentView.getWidth(),
		                             contentViewLocation[1] + contentView.getHeight()-overlayView.getHeight() };
	        bottomArea = layoutRect;
        }

        rootLayout = new RelativeLayout(activity);


        // Cast to FrameLayout because attachToWindow adds rootLayout with
        // FrameLayout.LayoutParams.
        decorView = (FrameLayout) this.activity.getWindow().getDecorView();
        maskFirst = new GuideMaskView(this.activity, firstArea);
        maskSecond = new GuideMaskView(this.activity, secondArea);
        maskFull = new GuideMaskView(this.activity, thirdArea);
        maskThird = new GuideMaskView(this.activity, fourthArea);
        maskSixth = new GuideMaskView(this.activity, sixthArea);
        maskBottom = new GuideMaskView(this.activity, bottomArea);

        // Must run after the masks exist, since it sets their visibility and touch listeners.
        setupViews();
        
    }
    
    /**
     * Everything is created here but left GONE except maskFull, statusTip and nextButton, which
     * together form the first step.
     */
    private void setupViews() {
    	confirmButton = createButton();
    	nextButton = createButton();
    	manualButton = createButton();
    	rebateButton = createButton();
    	closeButtonTop = createButton();
    	closeButtonBottom = createButton();
    	autoTip = createAutoTip();
    	taobaoTip = createTaobaoTip();
    	taobao2Tip = createTaobao2Tip();
    	statusTip = createStatusTip();
    	manualTip = createManualTip();
    	rebateTip = createRebateTip();



        maskSecond.setVisibility(View.GONE);
        maskBottom.setVisibility(View.GONE);
    	taobaoTip.setVisibility(View.GONE);
        taobao2Tip.setVisibility(View.GONE);
    	closeButtonTop.setVisibility(View.GONE);
        closeButtonBottom.setVisibility(View.GONE);
    	maskThird.setVisibility(View.GONE);
        maskSixth.setVisibility(View.GONE);
    	manualButton.setVisibility(View.GONE);
        rebateButton.setVisibility(View.GONE);
    	manualTip.setVisibility(View.GONE);
        rebateTip.setVisibility(View.GONE);
    	maskFirst.setVisibility(View.GONE);
    	autoTip.setVisibility(View.GONE);
    	confirmButton.setVisibility(View.GONE);


    	
	    	// With a callback, the second step's views stay visible and the fragment's popup takes
	    	// over; without one, the overlay moves straight to the manual step.
	    	confirmButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(callback!=null){
						confirmed = true;
						callback.showAccessibilityPopup();
					}else{
						showManualStep();						
					}
				}
			});
		    	        // Advances from the first step to the second.
		    	        nextButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showSecondStep();
					}
				});
		    	        // Opens the manual guide screen flagged with is_guide, then hides the
		    	        // manual step; no other step is shown here, so the next view comes from a
		    	        // later public call such as showRebateStep or showCloseTips.
		    	        manualButton.setOnClickListener(new View.OnClickListener() {
		
							@Override
							public void onClick(View arg0) {
								Intent intent = new Intent(activity, ManualGuideDialogActivity.class);
								intent.putExtra("is_guide", true);
								activity.startActivity(intent);
								hideManualStep();
							}
		    	        });   
		    	        // Hides the rebate step, then shows whichever close tip matches
		    	        // overlayView's current visibility.
		    	        rebateButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								 maskSixth.setVisibility(View.GONE);
							     rebateButton.setVisibility(View.GONE);
							     rebateTip.setVisibility(View.GONE);
							     showCloseTips();
							}
		    	        });   
		    	        // Both close variants end the whole guide.
		    	        closeButtonTop.setOnClickListener(new View.OnClickListener() {	
		    					@Override
		    					public void onClick(View arg0) {
		    						dismiss();				
		    					}
		    	        });  
		    	        closeButtonBottom.setOnClickListener(new View.OnClickListener() {	
		    					@Override
		    					public void onClick(View arg0) {
		    						dismiss();				
		    					}
		    	        });  
		    	        // Consumes every event, so during the first step nothing under the mask
		    	        // reacts; nextButton still gets taps because it is added above maskFull
		    	        // and the topmost child receives touches first.
		    	        maskFull.setOnTouchListener(new View.OnTouchListener() {
		    				@Override
		    				public boolean onTouch(View arg0, MotionEvent arg1) {
		    					return true;
		    				}
		    			});
		  
		    	        // Swallows all touches except an ACTION_DOWN strictly inside fourthArea,
		    	        // which this listener leaves unconsumed so the mask's own touch handling
		    	        // decides what happens to it.
		    	        maskThird.setOnTouchListener(new View.OnTouchListener() {		
		    				@Override
		    				public boolean onTouch(View arg0, MotionEvent motionEvent) {
		    					if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
		    						int x = (int) motionEvent.getRawX();
		    						int y = (int) motionEvent.getRawY();
		    						// The comparisons are strict, so edges are excluded: with
		    						// fourthArea {0, 800, 1080, 1000}, a down at (540, 900) is let
		    						// through while one at (540, 800) is swallowed.
		    						if(x > fourthArea[0] && x < fourthArea[2] &&
		    								y > fourthArea[1] && y < fourthArea[3]){
		    							return false;
		    						}
		    					}				
		    					return true;
		    			    }	
		    	        });
		    	        
		    	        // Same hole check as maskThird, using sixthArea.
		    	        maskSixth.setOnTouchListener(new View.OnTouchListener() {		
		    				@Override
		    				public boolean onTouch(View arg0, MotionEvent motionEvent) {
		    					if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
		    						int x = (int) motionEvent.getRawX();
		    						int y = (int) motionEvent.getRawY();
		    						if(x > sixthArea[0] && x < sixthArea[2] &&
		    								y > sixthArea[1] && y < sixthArea[3]){
		    							return false;
		    						}
		    					}				
		    					return true;
		    			    }	
		    	        });
		    	        
		    	        
		    	        // A touch-down inside firstArea both marks the guide confirmed and is left
		    	        // unconsumed by this listener; anywhere else the touch is swallowed.
		    	        maskFirst.setOnTouchListener(new View.OnTouchListener() {
		    				@Override
		    				public boolean onTouch(View arg0, MotionEvent motionEvent) {
		    					if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
		    						int x = (int) motionEvent.getRawX();
		    						int y = (int) motionEvent.getRawY();
		    						if (x > firstArea[0] && x < firstArea[2] &&
		    								y > firstArea[1] && y < firstArea[3]) {
		    							confirmed = true;
		    							return false;
		    						}
		    					}
		    					return true;
		    				}
		    	        });
		    			       
		    	        // A touch-down inside secondArea dismisses the whole overlay before
		    	        // returning, so this mask is already off the window when the event
		    	        // finishes.
		    	        maskSecond.setOnTouchListener(new View.OnTouchListener() {
		    				@Override
		    				public boolean onTouch(View arg0, MotionEvent motionEvent) {
		    					if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
		    						int x = (int) motionEvent.getRawX();
		    						int y = (int) motionEvent.getRawY();
		    						if (x > secondArea[0] && x < secondArea[2] &&
		    								y > secondArea[1] && y < secondArea[3]) {
		    							dismiss();
		    							return false;
		    						}
		    					}
		    					return true;
		    				}
		    	        });
		    	        
		    	        maskBottom.setOnTouchListener(new View.OnTouchListener() {
			    			@Override
			    			public boolean onTouch(View arg0, MotionEvent motionEvent) {
			    				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
			    					int x = (int) motionEvent.getRawX();
			    					int y = (int) motionEvent.getRawY();
			    					// These bounds are secondArea moved up by overlayView's
			    					// height, which is exactly bottomArea, so the hole matches the
			    					// rectangle maskBottom was built with.
			    					if (x > secondArea[0] && x < secondArea[2] &&
			    							y > secondArea[1]-overlayView.getHeight() && y < secondArea[3]-overlayView.getHeight()) {
			    						dismiss();
			    						return false;
			    					}
			    				}
			    				return true;
			    			}
			    });
    }
    
    /**
     * Tip shown below sixthArea during the rebate step.
     */
    private TextView createRebateTip() {
		TextView textView = createPlainTextView();
    	textView.setBackgroundResource(R.drawable.rebate_guide);
    	textView.setText(activity.getResources().getString(R.string.rebate_tv));
    	return textView;
	}

	/**
	 * Swaps the first step (maskFull, statusTip, nextButton) for the second (maskFirst, autoTip,
	 * confirmButton).
	 */
	private void showSecondStep(){
    	nextButton.setVisibility(View.GONE);
    	statusTip.setVisibility(View.GONE);
        maskFull.setVisibility(View.GONE);
    	maskFirst.setVisibility(View.VISIBLE);
    	confirmButton.setVisibility(View.VISIBLE);
    	autoTip.setVisibility(View.VISIBLE);
    }
    
    /**
     * Swaps the second step for the manual step; it also runs from the confirm button when no
     * callback is set.
     */
    public void showManualStep(){
    	maskFirst.setVisibility(View.GONE);
    	confirmButton.setVisibility(View.GONE);
    	autoTip.setVisibility(View.GONE);
    	maskThird.setVisibility(View.VISIBLE);
    	manualButton.setVisibility(View.VISIBLE);
    	manualTip.setVisibility(View.VISIBLE);	
    }
    
    /**
     * Only makes the rebate step visible and hides no other views, so any step still showing stays
     * on screen underneath.
     */
    public void showRebateStep(){
    	maskSixth.setVisibility(View.VISIBLE);
        rebateButton.setVisibility(View.VISIBLE);
        rebateTip.setVisibility(View.VISIBLE);	
    }
    
    private void hideManualStep(){
    	maskThird.setVisibility(View.GONE);
        manualButton.setVisibility(View.GONE);
        manualTip.setVisibility(View.GONE);
    }
    
    /**
     * Does nothing without an overlay view; otherwise it picks the top variant when overlayView is
     * visible at call time and the bottom variant in every other case (INVISIBLE or GONE).
     */
    public void showCloseTips(){
    	if(overlayView==null){
    		return;
    	}
    	if(overlayView.getVisibility()==View.VISIBLE){
    		maskSecond.setVisibility(View.VISIBLE);
    		taobaoTip.setVisibility(View.VISIBLE);
    		closeButtonTop.setVisibility(View.VISIBLE); 		
    	}else{
    		maskBottom.setVisibility(View.VISIBLE);
            taobao2Tip.setVisibility(View.VISIBLE);
            closeButtonBottom.setVisibility(View.VISIBLE);
    	}
    }

	/**
	 * Returns early once dismiss has cleared the fields. It reads every area and overlayView's
	 * height, so all of them must have been captured in the constructor. Children are added in
	 * step order, and each later child is drawn above earlier ones and gets touches first, so each
	 * tip and button sits above its own mask.
	 */
	public void attachToWindow() {		
    	if(decorView==null||rootLayout==null){
    		return;
    	}  		
    	
    	//一
    	rootLayout.addView(maskFull, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));	
    	
    	//说明
    	rootLayout.addView(statusTip, buildLayoutParams(0, thirdArea[3]+ScreenUtils.dpToPx(7.0F), false));
    	
    	// Example: if thirdArea's bottom is 500 and dpToPx(100.0F) returns 300, the button's top
    	// margin is 800 and it is centred horizontally.
    	rootLayout.addView(nextButton, buildLayoutParams(0, thirdArea[3]+ScreenUtils.dpToPx(100.0F), true));
    	
    	//二
    	rootLayout.addView(maskFirst, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
    	
    	//说明
    	rootLayout.addView(autoTip, buildLayoutParams(ScreenUtils.dpToPx(20.0F), firstArea[3]+ScreenUtils.dpToPx(7.0F), false));
    	
    	// Confirm button sits 70dp below firstArea, under autoTip, which is placed 7dp below it
    	// with a 20dp left margin.
    	rootLayout.addView(confirmButton, buildLayoutParams(0, firstArea[3]+ScreenUtils.dpToPx(70.0F), true));
    	
    	//三
    	rootLayout.addView(maskThird, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
    	
    	    	
    	//说明
    	rootLayout.addView(manualTip, buildLayoutParams(ScreenUtils.dpToPx(17.0F), fourthArea[3]+ScreenUtils.dpToPx(7.0F), false));
    	
    	// Manual button sits 70dp below fourthArea, under manualTip, which has a 17dp left margin.
    	rootLayout.addView(manualButton, buildLayoutParams(0, fourthArea[3]+ScreenUtils.dpToPx(70.0F), true));
    	
    	rootLayout.addView(maskSixth, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
    	
    	//说明
    	rootLayout.addView(rebateTip, buildLayoutParams(ScreenUtils.dpToPx(-10.0F), sixthArea[3]+ScreenUtils.dpToPx(7.0F), false));
    	
    	// The tip's negative x offset right-aligns it with a 10dp right margin; the button sits
    	// 90dp below sixthArea.
    	rootLayout.addView(rebateButton, buildLayoutParams(0, sixthArea[3]+ScreenUtils.dpToPx(90.0F), true));
    	
    	rootLayout.addView(maskSecond, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
    	
    	//说明
    	rootLayout.addView(taobaoTip, buildLayoutParams(0, secondArea[1]-ScreenUtils.dpToPx(60.0F)
    			, false));
    	
    	// Placed 110dp above secondArea's top. Example: a top of 1500 with 3 px per dp gives 1500
    	// - 180 - 150 = 1170. A result below zero would switch to bottom alignment in
    	// buildLayoutParams.
    	rootLayout.addView(closeButtonTop, buildLayoutParams(0, secondArea[1]-ScreenUtils.dpToPx(60.0F)-ScreenUtils.dpToPx(50.0F)
    			, true));
    	
    	
    	rootLayout.addView(maskBottom, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
    			
    	//说明
    	rootLayout.addView(taobao2Tip, buildLayoutParams(0, secondArea[3]+ScreenUtils.dpToPx(7.0F)-overlayView.getHeight(), false));
    	
    	// Bottom variant positions, measured from secondArea's bottom moved up by overlayView's
    	// height, which matches bottomArea's bottom.
    	rootLayout.addView(closeButtonBottom, buildLayoutParams(0, secondArea[3]+ScreenUtils.dpToPx(70.0F)-overlayView.getHeight(), true));
    		
    	// Added last, filling the decor view so the masks cover the whole window.
    	decorView.addView(rootLayout, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

    }

    /**
     * Speech-bubble tip for the second step, with 5dp of top padding.
     */
    private TextView createAutoTip() {    	
    	TextView textView = createPlainTextView();
    	textView.setPadding(0, ScreenUtils.dpToPx(5), 0, 0);
    	textView.setBackgroundResource(R.drawable.dialog_box_coupon);
    	textView.setText(activity.getResources().getString(R.string.auto_tv));
		return textView;
	}
    
    /**
     * Larger-text tip for the first step.
     */
    private TextView createStatusTip() {    	
    	TextView textView = createPlainTextView();
    	textView.setTextSize(16);
    	textView.setBackgroundResource(R.drawable.coupon_status_guide);
    	textView.setText(activity.getResources().getString(R.string.status_tv));
		return textView;
	}
    
    /**
     * Tip for the manual step.
     */
    private TextView createManualTip() {    	
    	TextView textView = createPlainTextView();
    	textView.setBackgroundResource(R.drawable.manual_coupon_guide);
    	textView.setText(activity.getResources().getString(R.string.manual_tv));
		return textView;
	}
    
    /**
     * Top close tip; it passes a negative top padding of dpToPx(-5) through as is.
     */
    private TextView createTaobaoTip() {    	
    	TextView textView = createPlainTextView();
        textView.setTextSize(16);
        textView.setPadding(0, ScreenUtils.dpToPx(-5), 0, 0);
    	textView.setBackgroundResource(R.drawable.dialog_box_taobao);
    	textView.setText(activity.getResources().getString(R.string.taobao_tv));
		return textView;
	}
    
    /**
     * Bottom close tip, using the same text as the top one with a different background.
     */
    private TextView createTaobao2Tip() {    	
    	TextView textView = createPlainTextView();
        textView.setTextSize(16);
    	textView.setBackgroundResource(R.drawable.dialog_box_taobao2);
    	textView.setText(activity.getResources().getString(R.string.taobao_tv));
		return textView;
	}
    
    /**
     * Shared style for every button: bold white text, centred, on the get_it_bg background, all
     * with the same i_know_tv label.
     */
    private TextView createButton() {    	
    	TextView button = new TextView(activity);
    	button.setTextColor(Color.WHITE);
    	button.setTextSize(14);
    	button.setGravity(Gravity.CENTER);
    	button.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		button.setBackgroundResource(R.drawable.get_it_bg);
		button.setText(activity.getResources().getString(R.string.i_know_tv));
		return button;
	}
    
    /**
     * Base for every tip: white, 15sp and centred; some tips then change the size to 16.
     */
    public TextView createPlainTextView() {
        TextView tv = new TextView(activity);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(15);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }
	
    /**
     * Offsets encode placement: 0 centres on that axis, a positive value is a left or top margin,
     * and a negative value aligns to the right or bottom edge with its absolute value as the
     * margin. Buttons get a fixed 90x34dp size, and tips wrap their content.
     */
    private RelativeLayout.LayoutParams buildLayoutParams(int offsetX, int offsetY, boolean isButton) {
    	RelativeLayout.LayoutParams lp;
    	if(!isButton){
    		 lp = new RelativeLayout.LayoutParams(
            	RelativeLayout.LayoutParams.WRAP_CONTENT,
            	RelativeLayout.LayoutParams.WRAP_CONTENT);
    	}else{
    		lp = new RelativeLayout.LayoutParams(
                	ScreenUtils.dpToPx(90),
                	ScreenUtils.dpToPx(34));
    	}

        // A computed coordinate of exactly 0 therefore centres rather than pinning to the edge.
        if (offsetX == 0) {
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        } else if (offsetX < 0) {
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            lp.rightMargin = -offsetX;
        } else {
            lp.leftMargin = offsetX;
        }

        if (offsetY == 0) {
            lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        } else if (offsetY < 0) {
            // Example: offsetY -120 aligns the view to the parent's bottom with a 120-pixel bottom
            // margin.
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            lp.bottomMargin = -offsetY;
        } else {
            lp.topMargin = offsetY;
        }

        return lp;
    }
    
    /**
     * Every call writes the preference and then casts the activity to MainActivity to call
     * showNoviceRedPackage, so the host must be a MainActivity. A repeat call skips the removal
     * but still repeats the preference write and that call.
     */
    public void dismiss() {
		PrefsUtils.put(LoadingActivity.WELCOME_SHOWN_KEY, true);
        if (rootLayout != null) {
            if (rootLayout.getParent() != null) {
                ((ViewGroup) rootLayout.getParent()).removeView(rootLayout);
                // Clearing both fields makes any later attachToWindow call return without adding
                // views.
                rootLayout = null;
                decorView = null;
            }
        }

		((MainActivity) activity).showNoviceRedPackage();
    }
    
    /**
     * True once the confirm path or a tap inside firstArea has set it.
     */
    public boolean isConfirmed(){
    	return confirmed;
    }

	/**
	 * Must be set before the confirm button is tapped to take the popup path.
	 */
	public void setCallback(SubFunctionFragment callback) {
		this.callback = callback;
	}
}
