/*
 * Lets the user pick how the app disguises itself. The choices are none, a crash-style page and a
 * fingerprint page. Choosing "none" stores the type in GlobPre directly, while the other two
 * choices open their own activities. chooseChameleon reads the stored type and shows a tick next
 * to the matching row; it runs when the view is built and again on each onStart, so a type changed
 * in another screen shows on return. A one-time tutorial card is dismissed with an animation that
 * slides the option list up over the card's space.
 */
package com.zenlanor.privacysecurity.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.zenlanor.privacysecurity.DisguiseFcActivity;
import com.zenlanor.privacysecurity.DisguiseFingerprintActivity;
import com.zenlanor.privacysecurity.utils.GaHelper;
import com.zenlanor.privacysecurity.utils.GlobPre;
import com.mm.applock.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * This Fragment lets the user choose the disguise of the app:
 * 1. None ,just back to normal
 * 2. Fc page
 * 3. show a finger print pwd page
 *
 */
public class DisguiseFragment extends BaseFragment implements View.OnClickListener {

	private LinearLayout mFc;
	private LinearLayout mFingerprint;
	private LinearLayout mNone;
	private LinearLayout mChameleon;
	private LinearLayout mCard;
	private TextView mGotIt;
	/**
	 * Guards the card animation so repeated "got it" taps start it only once; it is never reset,
	 * so a fragment instance runs the animation at most once.
	 */
	private boolean isCardMoving = false;
	
    public int getLayoutId() {
        return R.layout.activity_disguise;
    }
    
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets this fragment receive options-menu callbacks.
		setHasOptionsMenu(true);	
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		initView();
		return view;
	};
	
	@Override
	public void onStart() {
	    // Refreshes the tick before the screen becomes visible again, for example after returning
	    // from one of the disguise activities.
	    chooseChameleon();
		super.onStart();
		GaHelper.sendEvent(getActivity(), "Screen is started", 
				"Chameleon", "None", null);
		GaHelper.sendScrean(getActivity(), "Chameleon");
	}
	
	private void initView(){
	    setTitle(R.string.chameleon);
		mCard = (LinearLayout) findViewById(R.id.card_chameleon);
		mGotIt = (TextView) findViewById(R.id.card_got_it);
		mChameleon = (LinearLayout) findViewById(R.id.ll_chameleon);
		mFc = (LinearLayout) findViewById(R.id.ll_fc);
		mFingerprint = (LinearLayout) findViewById(R.id.ll_fingerprint);
		mNone = (LinearLayout) findViewById(R.id.ll_none);
		// The card is hidden for good once "got it" has been stored.
		if (GlobPre.getIns(getActivity()).isHaveShowDisguiseCard()) {
			mCard.setVisibility(View.GONE);
		} 

		chooseChameleon();
		setListener();
	}
	
	private void chooseChameleon(){
	    // All three ticks are cleared first, so exactly one is visible after the branch below.
	    findViewById(R.id.iv_none_choose).setVisibility(View.GONE);
        findViewById(R.id.iv_fc_choose).setVisibility(View.GONE);
        findViewById(R.id.iv_finger_choose).setVisibility(View.GONE);

        // Any other value marks the fingerprint option.
        int disguiseType= GlobPre.getIns(getApplicationContext()).getDisguiseType();
        if (disguiseType == GlobPre.DISGUISE_TYPE_NONE) {
            findViewById(R.id.iv_none_choose).setVisibility(View.VISIBLE);
        }else if(disguiseType == GlobPre.DISGUISE_TYPE_EXCEPTIONEXIT) {
            findViewById(R.id.iv_fc_choose).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.iv_finger_choose).setVisibility(View.VISIBLE);
        }
	}
	
	private void setListener() {
		mGotIt.setOnClickListener(this);
		mFc.setOnClickListener(this);
		mFingerprint.setOnClickListener(this);
		mNone.setOnClickListener(this);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();

		return super.onOptionsItemSelected(item);
	}

	public boolean isFinishing() {
		return super.isFinishing();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_fc:
			Intent fcIntent = new Intent(getActivity(), DisguiseFcActivity.class);
			startActivity(fcIntent);
			// The same enter and exit animations are used for both disguise activities.
			getActivity().overridePendingTransition(R.animator.activityin, R.animator.activityout);
			break;
		case R.id.ll_fingerprint:
			Intent intent = new Intent(getActivity(), DisguiseFingerprintActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.animator.activityin, R.animator.activityout);
			break;
		case R.id.ll_none:
		    GaHelper.sendEvent(
	                getActivity(), 
	                "Chameleon", 
	                "Time when Chameleon is appled", 
	                "None", 
	                null);
			GlobPre.getIns(getApplicationContext()).setDisguiseType(GlobPre.DISGUISE_TYPE_NONE);
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.applicd), 
					Toast.LENGTH_SHORT).show();
			// Redraws the ticks so "none" is marked at once after it is saved.
			chooseChameleon();
			break;
		case R.id.card_got_it:
		    GaHelper.sendEvent(
                    getActivity(),
                    "Tutorials - card on Chameleon", 
                    "\"Got it\" button clicks", 
                    null, 
                    null);
			// Saved before the animation, so the card stays hidden on later visits even if this
			// one is cut short.
			GlobPre.getIns(getActivity()).setHaveShowDisguiseCard(true);
			if (!isCardMoving) {
				isCardMoving = true;
				hideCardView();
			}
			break;
		}
	}
	
	private void hideCardView() {
		moveOutCard();
	}
	
	private void moveOutCard() {
		if (getActivity() != null) {
			Animation out = AnimationUtils.loadAnimation(getActivity(), R.anim.card_out);
			// Fill-after keeps the card in its faded-out end state instead of snapping back.
			out.setFillAfter(true);
			mCard.startAnimation(out);
		}
		translateInChameleon();
	}
	
	private void translateInChameleon() {
		// The card's current height is read when the card is dismissed; moving the option list up
		// by that amount puts the list where the card was.
		float height = mCard.getHeight();
		ObjectAnimator move = ObjectAnimator.ofFloat(mChameleon, "translationY", -height);
		// The 600 ms delay lets the card leave first, and the list then moves over 400 ms.
		move.setStartDelay(600);
		move.setDuration(400);
		move.start();
		// The listener is added after start, but the 600 ms start delay means it is in place
		// before the animation ends.
		move.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				// INVISIBLE keeps the card's space in the layout, and the translated list now
				// covers that space.
				mCard.setVisibility(View.INVISIBLE);
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				
			}
		});
	}
}
