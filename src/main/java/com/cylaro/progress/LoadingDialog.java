/*
 * Wraps an AlertDialog around an inflated layout that holds a message line and three circle views,
 * with chainable setters that configure it before show. The constructor builds one animator per
 * circle and links them into a ring. show starts only the first animator, and the listeners keep
 * the chain going while the dialog is showing. dismiss therefore also stops the loop, once the
 * next pending step finds the dialog closed.
 */
package com.cylaro.progress;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

/**
 * Shows a dialog with three circles that animate in turn. Each circle's animator starts the next
 * one 300 ms after it begins, and the third starts the first again, so the loop runs from show()
 * until the dialog is dismissed.
 */
public class LoadingDialog {
    private Animator circleAnimator1;
    private Animator circleAnimator2;
    private Animator circleAnimator3;
    private TextView messageView;

    private AlertDialog dialog;

    public LoadingDialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.progress_dialog, null, false);
        messageView = view.findViewById(R.id.pd_message);
        View circle1 = view.findViewById(R.id.pd_circle_1);
        View circle2 = view.findViewById(R.id.pd_circle_2);
        View circle3 = view.findViewById(R.id.pd_circle_3);
        circleAnimator1 = createCircleAnimator(context, circle1);
        circleAnimator2 = createCircleAnimator(context, circle2);
        circleAnimator3 = createCircleAnimator(context, circle3);
        linkCircleAnimators(circle1, circleAnimator1, circleAnimator2);
        linkCircleAnimators(circle2, circleAnimator2, circleAnimator3);
        linkCircleAnimators(circle3, circleAnimator3, circleAnimator1);

        dialog = new AlertDialog.Builder(context, R.style.ProgressDialog)
                .setView(view).create();
    }

    public LoadingDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public LoadingDialog setOnCancelListener(@Nullable DialogInterface.OnCancelListener onCancelListener) {
        dialog.setOnCancelListener(onCancelListener);
        return this;
    }

    public LoadingDialog setMessage(String message) {
        // If the layout hides the message view with GONE, the first message reveals it.
        if (messageView.getVisibility() == View.GONE) messageView.setVisibility(View.VISIBLE);
        messageView.setText(message);
        return this;
    }

    public LoadingDialog show() {
        // The first animator starts before the dialog is visible. Its first hand-off runs 300 ms
        // later, by which time show has returned and isShowing is true.
        circleAnimator1.start();
        dialog.show();
        return this;
    }

    public void dismiss() {
        dialog.dismiss();
    }

    private Animator createCircleAnimator(Context context, View circle) {
        Animator animator = AnimatorInflater.loadAnimator(context, R.animator.grown_disappear);
        // The 400 ms duration replaces the inflated one. With the 300 ms hand-off, each circle
        // starts 100 ms before the previous one finishes.
        animator.setDuration(400);
        animator.setTarget(circle);
        return animator;
    }

    // Each circle's animation starts the next circle's animation shortly after it begins.
    private void linkCircleAnimators(final View circle, Animator prev, final Animator next) {
        prev.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // A circle left INVISIBLE in the layout appears on its first animation start, so
                // the circles show up one after another.
                if (circle.getVisibility() == View.INVISIBLE) circle.setVisibility(View.VISIBLE);
                // The Handler is bound to the looper of the thread delivering animator callbacks,
                // so next.start runs on that same thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Checking isShowing is what ends the ring after dismiss; without it the
                        // three animators would keep restarting each other.
                        if (dialog.isShowing()) next.start();
                    }
                }, 300);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }
}
