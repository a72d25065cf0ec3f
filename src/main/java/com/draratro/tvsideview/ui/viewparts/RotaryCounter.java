package com.draratro.tvsideview.ui.viewparts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.draratro.tvsideview.phone.R;

import app.tv.core.ui.animation.CounterAnimator;
import app.tv.core.ui.viewparts.CounterTickRunnable;

public class RotaryCounter extends View {
	/**
	 * Normal animation duration [ms]
	 */
	public static final int NORMAL_DURATION_MS = 500;
	/**
	 * Fast animation duration [ms]
	 */
	public static final int FAST_DURATION_MS = 100;
	
	public static final int DIGIT_COUNT = 6;
	public static final int MIN_COUNT = 0;
	public static final int MIN_VALUE = 0;
	/**
	 * Negative digit values mark hidden leading zeros; onDraw skips them.
	 */
	public static final int EMPTY_DIGIT = -1;
	public static final int ZERO_DIGIT = 0;
	public static final int NORMAL_DELAY_MS = 10;
	public static final int FAST_DELAY_MS = 5;
	/**
	 * MAX_VALUES[n] is the largest value that fits in n digits, so MAX_VALUES[DIGIT_COUNT] is
	 * 999999.
	 */
	public static final int[] MAX_VALUES = {0,9,99,999,9999,99999,999999};
	
	public static final int[] DIGIT_DRAWABLES = new int[]{R.drawable.counter_number_0, R.drawable.counter_number_1, R.drawable.counter_number_2, R.drawable.counter_number_3,
		R.drawable.counter_number_4, R.drawable.counter_number_5, R.drawable.counter_number_6, R.drawable.counter_number_7,
		R.drawable.counter_number_8, R.drawable.counter_number_9};
	
	/**
	 * Description of digit.
	 */
	private class Digit {
		/**
		 * Decimal value
		 */
		public int value;
		/**
		 * Current animation type of the digit
		 */
		public AnimType animType;
		/**
		 * Horizontal position in digit widths, set by fillDigits.
		 */
		public float offset;
	}
	
	/**
	 * Possible animation types.
	 */
	public enum AnimType {
		ANIM_NOT,
		ANIM_FWD,
		ANIM_BCK,
	}	
	
	/**
	 * Possible animation time types.
	 */
	public enum AnimSpeed {
		NORMAL,
		FAST,
	}
	
	/**
	 * Current counter value.
	 */
	public long realCount;
	
	/**
	 * Previous visible counter value.
	 */
	public long oldCount;
	
	/**
	 * Current visible counter value.
	 */
	public long newCount;
	
	/**
	 * Array describes previous digits of counter.
	 */
	public Digit oldDigits[];

	/**
	 * Array describes current digits of counter.
	 */
	public Digit newDigits[];

	/**
	 * Array of digit's bitmap images.
	 */
	public Bitmap[] digitBitmaps;

	/**
	 * Width of decimal image.
	 */
	public int digitWidth;
	/**
	 * Height of decimal image.
	 */	
	public int digitHeight;

	/**
	 * Counter animation manager.
	 */
	public CounterAnimator counterAnimator;
	
	/**
	 * Current animation speed mode.
	 */
	public AnimSpeed animSpeed;
	
	/**
	 * Runnable object which manages animation.
	 */
	public Runnable tickRunnable;
	
	/**
	 * Fills new and old digits and tells whether the counter
	 * animation could be shown with a single tick, i.e. count
	 * differs no more than 1.
	 */
	private boolean isSingleStep(){
		// Refilling both digit arrays is a side effect callers rely on. 9 to 10 counts as one step
		// even though two digits change.
		fillDigits(oldCount, oldDigits);
		fillDigits(newCount, newDigits);
		return (Math.abs(oldCount - newCount) == 1);
	}
	
	/**
	 * Tries to decrement real counter.
	 * 
	 * @return false if decrement is not possible and true otherwise 
	 */
	private boolean tryDecrement(){
		// At 0, setRealCount(-1) clamps realCount to 0 and returns false, leaving the visible
		// counts untouched.
		long newCount = this.getRealCount() - 1;
		if (!setRealCount(newCount)){ // min bound
			return false;
		}
		
		if (newCount > MAX_VALUES[DIGIT_COUNT]){ // still above max bound
			return false;
		}
		
		oldCount = this.newCount;
		this.newCount = newCount;

		return true;

	}

	/**
	 * Tries to increment real counter.
	 * 
	 * @return false if increment is not possible and true otherwise 
	 */
	private boolean tryIncrement(){
		long newCount = this.getRealCount() + 1;
		// realCount is stored before the bound check, so past 999999 it keeps growing while the
		// visible count stays put. At 999999, countUp sets realCount to 1000000 and returns false.
		setRealCount(newCount);
		
		if (newCount > MAX_VALUES[DIGIT_COUNT]){ // out of max bound
			return false;
		}
		
		oldCount = this.newCount;
		this.newCount = newCount;

		return true;
		
	}
	
	/**
	 * Initializes class.
	 */
	private void init() {
		oldCount = MIN_COUNT;
		newCount = MIN_COUNT;
		setRealCount(MIN_COUNT);
		
		oldDigits = new Digit[DIGIT_COUNT]; 
		newDigits = new Digit[DIGIT_COUNT]; 
		int i;
		for (i=0; i < DIGIT_COUNT; i++){		
			oldDigits[i] = new Digit();
			oldDigits[i].value = ZERO_DIGIT;
			oldDigits[i].animType = AnimType.ANIM_NOT;

			newDigits[i] = new Digit();
			newDigits[i].value = ZERO_DIGIT;
			newDigits[i].animType = AnimType.ANIM_NOT;
		}
		
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = 1;
		digitBitmaps = new Bitmap[10];
		for (i=0; i < 10; i++){
			this.digitBitmaps[i] = BitmapFactory.decodeResource(getResources(), DIGIT_DRAWABLES[i], opts);
		}
		
		// Every digit image is taken to share the size of digit 0.
		digitWidth = digitBitmaps[0].getWidth();
		digitHeight= digitBitmaps[0].getHeight();
		
		counterAnimator = new CounterAnimator();
		counterAnimator.setStartValue(0.0f);
		counterAnimator.setEndValue(1.0f);
		// Must follow the creation of counterAnimator, whose duration it sets.
		this.setAnimationSpeed(AnimSpeed.NORMAL);

		this.tickRunnable = new CounterTickRunnable(this);
	}
	
	/**
	 * Starts animator.
	 */
	private void startAnimator(){
		counterAnimator.start();
	}

	
	/**
	 * Returns delay time between post
	 * animation steps according to 
	 * chosen animation speed state.
	 * 
	 */
	private int getPostDelayTime(){
		int postDelayTime = NORMAL_DELAY_MS;
		switch (this.animSpeed){
		case NORMAL:
			postDelayTime = NORMAL_DELAY_MS;
			break;
		case FAST:
			postDelayTime = FAST_DELAY_MS;
			break;
		}
		
		return postDelayTime;
	}
	
	/**
	 * Sets real counter value and updates class graphics assets.
	 * 
	 * If value is less then minimum value real counters is set to
	 * minimum value.
	 * 
	 * @param value is counter value.
	 * @param smooth is true if smooth animation needed and is false otherwise.
	 */
	public void setCount(long value, boolean smooth) {
		// Values below 0 are clamped to 0.
		setRealCount(value);
		
		if (smooth){
			
			oldCount = newCount;
			newCount = Math.min(getRealCount(), MAX_VALUES[DIGIT_COUNT]);
			updateDigitAnims(isSingleStep());
			startAnimator();
			
			int postDelayTime = getPostDelayTime();
			// First tick; onDraw reposts it while the animator runs.
			this.postDelayed(tickRunnable, postDelayTime);
		}
		else{
			// The display is capped at 999999 while realCount keeps the full value.
			long realCount = getRealCount();
			if (realCount > MAX_VALUES[DIGIT_COUNT]){
				realCount = MAX_VALUES[DIGIT_COUNT];
			}
			
			oldCount = realCount;
			newCount = realCount;
			// Only the digit refill is needed here, so the return value is ignored.
			isSingleStep();
				
			this.invalidate();
		}
	}
	
	/**
	 * Counts up the counter.
	 * 
	 */
	public void countUp() {
		if (!tryIncrement()){
			return;
		}
		
		updateDigitAnims(isSingleStep());
		startAnimator();

		int postDelayTime = getPostDelayTime();
		this.postDelayed(tickRunnable, postDelayTime);
	}	
	
	/**
	 * Counts down the counter.
	 */
	public void countDown() {
		if (!tryDecrement()){
			return;
		}
		
		updateDigitAnims(isSingleStep());
		startAnimator();
		
		int postDelayTime = getPostDelayTime();
		this.postDelayed(tickRunnable, postDelayTime);
	}


	/**
	 * Sets the real counter value.
	 * 
	 * @param value is real counter value
	 * 
	 * @return false if value is below the minimum and true otherwise 
	 */
	private boolean setRealCount(long value) {
		if (value < MIN_VALUE){
			this.realCount = MIN_VALUE;
			return false;
		}
		
		this.realCount = value;
		
		return true;
	}

	/**
	 * Returns real counter value.
	 * 
	 * @return real counter value.
	 */
	public long getRealCount() {
		return this.realCount;
	}

	/**
	 * Directs the digits to use forward or backward animation.
	 * 
	 * depending on value of counter was incremented or decremented.
	 * 
	 * @param singleStep value is true for single step and false otherwise
	 */
	private void updateDigitAnims(boolean singleStep){
		int i;

		// One-step change: each digit rolls on its own. The 0-to-9 and 9-to-0 wraps must be tested
		// before the plain comparisons, or a carry such as 9 to 10 (ones 9 to 0) would roll
		// backward.
		if (singleStep){
			for (i=0; i < DIGIT_COUNT; i++){
				if ((oldDigits[i].value == 0) && (newDigits[i].value == 9)){
					oldDigits[i].animType = AnimType.ANIM_BCK;
					newDigits[i].animType = AnimType.ANIM_BCK;
				}
				else if ((oldDigits[i].value == 9) && (newDigits[i].value == 0)){
					oldDigits[i].animType = AnimType.ANIM_FWD;
					newDigits[i].animType = AnimType.ANIM_FWD;
				}
				else if (oldDigits[i].value > newDigits[i].value){
					oldDigits[i].animType = AnimType.ANIM_BCK;
					newDigits[i].animType = AnimType.ANIM_BCK;
				}
				else if (oldDigits[i].value < newDigits[i].value){
					oldDigits[i].animType = AnimType.ANIM_FWD;
					newDigits[i].animType = AnimType.ANIM_FWD;
				}
				else{
					oldDigits[i].animType = AnimType.ANIM_NOT;
					newDigits[i].animType = AnimType.ANIM_NOT;
				}
			}
		}
		else{
			// "No shift" to "shift one digit", and vice versa
			boolean enableByDigitsShift = (countVisibleDigits(oldDigits) == countVisibleDigits(newDigits));
			AnimType commonAnimType;
			if (oldCount > newCount){
				commonAnimType = AnimType.ANIM_BCK;
			}
			else if (oldCount < newCount){
				commonAnimType = AnimType.ANIM_FWD;
			}else{
				commonAnimType = AnimType.ANIM_NOT;
			}


			for (i=0; i < DIGIT_COUNT; i++){
				if (enableByDigitsShift) {

					if (oldDigits[i].value == newDigits[i].value){
						oldDigits[i].animType = AnimType.ANIM_NOT;
						newDigits[i].animType = AnimType.ANIM_NOT;
					}
					else {
						oldDigits[i].animType = commonAnimType;
						newDigits[i].animType = commonAnimType;
					}
				}
				else{
					oldDigits[i].animType = commonAnimType;
					newDigits[i].animType = commonAnimType;
				}
			}
		}
	}
	
	/**
	 * Counts visible digits.
	 * 
	 * Leading zero digits are marked hidden, except the last digit;
	 * all other digits stay visible.
	 * 
	 * @param digits - array of digits.
	 * @return count of visible digits
	 */
	private int countVisibleDigits(Digit digits[]){
		// Also marks leading zeros as EMPTY_DIGIT, but never the last digit, so 0 still shows "0".
		// For example, 000120 becomes -1,-1,-1,1,2,0 and returns 3. Running it again gives the
		// same count.
		int result = DIGIT_COUNT;
		
		int i;
		for (i=0; i < DIGIT_COUNT; i++){
			if (digits[i].value == ZERO_DIGIT){
				if (i == (DIGIT_COUNT - 1)){ // last zero digit
					// do not hide it
					continue;
				}
				else{
					digits[i].value = EMPTY_DIGIT;
				}
			}
			else if (digits[i].value != EMPTY_DIGIT){
				break;
			}
			
			result--;
		}
		
		return result;
		
	}
	
	/**
	 * Splits value to digits depending on length of value
	 * 
	 * All other digits marks hidden.
	 * 
	 * @param value 	is value
	 * @param digits    is array of digits
	 */
	private void fillDigits(long value, Digit digits[]){
		int i;
		// Resetting to 0 clears EMPTY_DIGIT marks left by the previous fill.
		for (i=0; i < digits.length; i++){
			digits[i].value = 0;
		}
		
		// Only the low DIGIT_COUNT decimal digits are kept; 1234567 gives 234567.
		int rem = (int) value;
		for (i=0; i < DIGIT_COUNT; i++){
			int div = rem % 10;
			digits[DIGIT_COUNT - 1 - i].value = div;
			rem = rem / 10;
		}
		
		// Each hidden digit shifts the visible ones by half a digit width to centre them. For
		// example, with 42 there are 4 hidden digits, so the offset is 2.0 and the digits sit at
		// 2w and 3w inside the 6w-wide view.
		float offset = (DIGIT_COUNT - countVisibleDigits(digits)) * 0.5f;
		
		for (i=0; i < DIGIT_COUNT; i++){
			// Hidden digits keep their old offset but are never drawn.
			if (digits[i].value >= 0){
				digits[i].offset =  i - offset;
			}
		}

	}

	@Override
	public void onDraw(Canvas canvas) {
		// Taken before drawing: if the animator finishes during this frame, one more tick is
		// posted so the end position gets drawn.
		boolean anim_end = counterAnimator.isFinished();
		float t = counterAnimator.getValue();
		int i;
		float offset;
				
		for (i=0; i < DIGIT_COUNT; i++){
			// Hidden digits are skipped. A still (ANIM_NOT) old digit is not drawn, because the
			// new digit covers it at y 0.
			if (oldDigits[i].value < 0){
				continue;
			}
			offset = oldDigits[i].offset*digitWidth;
			switch (oldDigits[i].animType){
			case ANIM_BCK:
				// Backward: the old digit slides down by t*digitHeight while the new one enters
				// from above at (t-1)*digitHeight; forward is the mirror image. At t=0.5 each is
				// half shown.
				canvas.drawBitmap(digitBitmaps[oldDigits[i].value], (int) offset, (int) (t*digitHeight), null);
				break;
			case ANIM_FWD:
				canvas.drawBitmap(digitBitmaps[oldDigits[i].value], (int) offset, (int) (-t*digitHeight), null);
				break;
			}
		}

		for (i=0; i < DIGIT_COUNT; i++){
			if (newDigits[i].value < 0){
				// do not draw marked as invisible digits
				continue;
			}
			offset = newDigits[i].offset*digitWidth;
			// Direction is read from oldDigits; updateDigitAnims always sets both arrays alike.
			switch (oldDigits[i].animType){
			case ANIM_BCK:
				canvas.drawBitmap(digitBitmaps[newDigits[i].value], (int) offset, (int) ((t-1)*digitHeight), null);
				break;
			case ANIM_FWD:
				canvas.drawBitmap(digitBitmaps[newDigits[i].value], (int) offset, (int) ((1-t)*digitHeight), null);
				break;
			case ANIM_NOT:
				canvas.drawBitmap(digitBitmaps[newDigits[i].value], (int) offset, 0, null);
				break;
			}
		}

		int postDelayTime = getPostDelayTime();
		if (counterAnimator.isFinished() && !anim_end) {
			this.postDelayed(tickRunnable, postDelayTime);
		}
		else if (counterAnimator.isRunning() && !counterAnimator.isFinished()) {
			this.postDelayed(tickRunnable, postDelayTime);
		} 
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Ignores the measure specs: the size is six digit widths by one digit height.
		int minw = digitWidth*DIGIT_COUNT;
		int minh = digitHeight;
		
		setMeasuredDimension(minw, minh);
	}

	/**
	 * Sets animation time type.
	 * 
	 * @param speed is animation speed.
	 */
	public void setAnimationSpeed(AnimSpeed speed) {
		// Also changes the tick delay through getPostDelayTime.
		switch (speed){
		case NORMAL:
			counterAnimator.setDuration(NORMAL_DURATION_MS);
			this.animSpeed = speed;
			break;
		case FAST:
			counterAnimator.setDuration(FAST_DURATION_MS);
			this.animSpeed = speed;
			break;
		}
	}

	public RotaryCounter(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RotaryCounter(Context context) {
		super(context);
		init();
	}
}
