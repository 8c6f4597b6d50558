/*
 * Draws a segmented selector: a horizontal RecyclerView of equal-width state cells, with a
 * draggable TextView thumb laid over it at leftMargin = state × cell width. Call setAdapter first,
 * since it makes this view the adapter's click listener, and then configureViews, which posts its
 * work so getWidth() is measured before the recycler and thumb are built. A drag snaps to the
 * nearest cell on release and notifies through setNewState. A cell tap animates the thumb, and the
 * animation listener blocks setState and interactions until the animation ends and then notifies.
 * All these paths share the state field.
 */
package com.tellaza.defa.ui.seekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tellaza.defa.R;

public class StateSeekBar extends FrameLayout implements View.OnTouchListener, OnStateClickListener {

    public StateSeekBarAdapter adapter;
    public RecyclerView        recyclerView;
    public TextView            thumb;
    /**
     * Zero-based index into the adapter's states; after each snap the thumb's leftMargin is state
     * × thumb width.
     */
    public int                 state;
    /**
     * Gap between the finger's raw x and the thumb's left margin at ACTION_DOWN, so the thumb
     * keeps the grab point while moving.
     */
    public int                 touchOffset;
    /**
     * True between animation start and end; while it is set, setState drops external updates.
     */
    public boolean             isAnimating;

    public OnStateChangedListener listener;

    public StateSeekBar(Context context) {
        super(context);

        setBackgroundResource(R.drawable.transparent_bubble);
    }

    public StateSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        setBackgroundResource(R.drawable.transparent_bubble);
    }

    public StateSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Attaches or detaches each cell's own holder as its click listener. Cells are found through
     * the layout manager, so they must already be laid out.
     */
    private void setAdapterStatesOnClickListeners(boolean enable) {
        for (int position = 0; position < adapter.getItemCount(); position++) {

            final View viewAtPosition = recyclerView.getLayoutManager().findViewByPosition(position);

            final StateSeekBarViewHolder stateSeekBarViewHolder = (StateSeekBarViewHolder) recyclerView.getChildViewHolder(viewAtPosition);

            if (enable)
                viewAtPosition.setOnClickListener(stateSeekBarViewHolder);
            else
                viewAtPosition.setOnClickListener(null);
        }
    }

    /**
     * Used on drag release, so releasing on the current cell reports nothing.
     */
    private void setNewState(int newState) {
        // Has the state changed at all or is the same.
        if (newState != state) {
            // If it has changed then update the variable.
            this.state = newState;
            if (this.listener != null)
                this.listener.onStateChanged(state);
        }
    }

    public void addOnStateChangedListener(OnStateChangedListener listener) {
        this.listener = listener;
    }

    public void configureViews() {
        // Posted so the view has been laid out and getWidth() is non-zero when the cell and thumb
        // widths are computed.
        post(new Runnable() {
            @Override public void run() {

                // The recycler is added before the thumb so the thumb draws on top of the cells.
                setupRecyclerView();

                LayoutInflater inflater = LayoutInflater.from(getContext());
                View           view = inflater.inflate(R.layout.slider_handle, null, true);

                thumb = view.findViewById(R.id.handle);

                // Thumb width is the view width split evenly over the states, the same width the
                // adapter gives each cell. For example, width 600 with three states gives 200, and
                // state 2 places the thumb at leftMargin 400.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(getWidth() / adapter.getItemCount(), LayoutParams.MATCH_PARENT);
                params.leftMargin = state * params.width;
                thumb.setLayoutParams(params);
                thumb.setEnabled(true);
                thumb.setText(adapter.getCurrentState(state).toUpperCase());
                thumb.setOnTouchListener(StateSeekBar.this);
                // The tag records the state the thumb shows; setState compares against it to skip
                // repositioning to the same cell.
                thumb.setTag(String.valueOf(state));
                addView(thumb);
            }
        });
    }

    /**
     * Both this and enableInteractions need the thumb created in configureViews.
     */
    public final void disableInteractions() {
        thumb.setOnTouchListener(null);
        setAdapterStatesOnClickListeners(false);
    }

    public final void enableInteractions() {
        thumb.setOnTouchListener(this);
        setAdapterStatesOnClickListeners(true);
    }

    public int getState() {
        return state;
    }

    @Override
    public void onStateClicked(int newState) {

        this.state = newState;

        final FrameLayout.LayoutParams params        = (FrameLayout.LayoutParams) thumb.getLayoutParams();
        final int                      oldLeftMargin = params.leftMargin;
        // The layout jumps to the target at once. The animation then starts offset by old minus
        // new and slides to zero, so the thumb seems to glide from its old cell; for example, old
        // 0 and new 400 animate from -400.
        final int                      newLeftMargin = params.leftMargin = newState * params.width;

        thumb.setLayoutParams(params);

        TranslateAnimation translateAnimation = new TranslateAnimation(oldLeftMargin - newLeftMargin, 0, 0, 0);
        translateAnimation.setAnimationListener(animationListener);
        translateAnimation.setDuration(300);

        thumb.startAnimation(translateAnimation);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        final int positionX = (int) motionEvent.getRawX();

        final LayoutParams params = (LayoutParams) thumb.getLayoutParams();
        final int newX;

        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking over the gesture while the thumb is held.
                if (getParent() != null)
                    getParent().requestDisallowInterceptTouchEvent(true);

                thumb.setPressed(true);

                touchOffset = positionX - params.leftMargin;

                break;

            case MotionEvent.ACTION_MOVE:

                if (getParent() != null)
                    getParent().requestDisallowInterceptTouchEvent(true);

                final int viewWidth = params.width;
                newX = (positionX - touchOffset);

                // Clamped to the first and last cell. With width 200 and three states, newX 450
                // gives 650 > 600, so the thumb stops at 400.
                if (newX < 0)
                    params.leftMargin = 0;
                else if (newX + viewWidth > (adapter.getItemCount() * viewWidth))
                    params.leftMargin = (adapter.getItemCount() - 1) * viewWidth;
                else
                    params.leftMargin = newX;

                thumb.setLayoutParams(params);

                // Label shows the state under the thumb; the actual state is committed on release.
                int hoverState = (int) Math.abs((params.leftMargin + params.width / 2D) / params.width);

                // The hover index is the cell under the thumb's centre, e.g. leftMargin 250 and
                // width 200 give 350 / 200 = 1. The cap keeps it a valid index into the states.
                hoverState = hoverState >= adapter.getItemCount() ? adapter.getItemCount() - 1 : hoverState;

                thumb.setText(adapter.getCurrentState(hoverState).toUpperCase());

                break;

            case MotionEvent.ACTION_UP:
                thumb.setPressed(false);

                // Integer division snaps to the cell holding the thumb's centre, so leftMargin 250
                // with width 200 becomes state 1 at leftMargin 200.
                final int newState = (params.leftMargin + params.width / 2) / params.width;
                params.leftMargin = newState * params.width;

                thumb.setLayoutParams(params);

                setNewState(newState);

                break;
        }

        invalidate();
        // Every event is consumed so the later move and up events keep arriving here.
        return true;
    }

    /**
     * Must run before the recycler creates holders, because each holder takes the adapter's
     * listener when it is created.
     */
    public void setAdapter(StateSeekBarAdapter adapter) {
        this.adapter = adapter;
        this.adapter.listener = this;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        thumb.setEnabled(enabled);

        if (enabled) {
            thumb.setOnTouchListener(this);
            setAdapterStatesOnClickListeners(true);
        } else {
            thumb.setOnTouchListener(null);
            setAdapterStatesOnClickListeners(false);
        }

        invalidate();
    }

    /**
     * Ignored during a tap animation. Otherwise, if the thumb exists and its tag differs, the
     * thumb is moved and relabelled without notifying the listener.
     */
    public void setState(int state) {

        if (isAnimating)
            return;

        this.state = state;

        if (thumb != null) {
            final String tag = String.valueOf(state);

            if (!thumb.getTag().equals(tag))
                setThumbState();
        }
    }

    /**
     * Snaps the thumb to the cell of the current state and updates its label and tag; no listener
     * is called.
     */
    public final void setThumbState() {
        final int       selectedState = getState();
        final LayoutParams thumbParams  = (LayoutParams) thumb.getLayoutParams();

        thumbParams.leftMargin = selectedState * thumbParams.width;

        this.thumb.setLayoutParams(thumbParams);
        this.thumb.setText(adapter.getCurrentState(selectedState).toUpperCase());

        thumb.setTag(String.valueOf(state));

        invalidate();
    }

    /**
     * Sized to the full measured width, so each adapter cell of width / count fills one thumb
     * slot.
     */
    public final void setupRecyclerView() {
        recyclerView = new RecyclerView(getContext());
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(getWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
        recyclerView.setAdapter(adapter);

        addView(recyclerView);
    }

    /**
     * Start disables dragging and cell taps. End clears the flag, snaps and relabels the thumb,
     * re-enables interactions and reports the final state.
     */
    public Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationEnd(Animation animation) {

            isAnimating = false;
            setThumbState();
            enableInteractions();

            if (listener != null)
                listener.onStateChanged(getState());
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationStart(Animation animation) {

            isAnimating = true;
            disableInteractions();
        }
    };
}
