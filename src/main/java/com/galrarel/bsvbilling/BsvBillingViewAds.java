/*
 * Custom ConstraintLayout that inflates its ads layout into itself and attaches click listeners to
 * two child views. All three constructors call initView, so the binding and listeners are set up
 * whether the view is created in code or inflated from XML.
 */
package com.galrarel.bsvbilling;

import app.billing.BillingClickListener2;

import binding.ViewAdsBinding;

import app.dialog.AppLog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

public class BsvBillingViewAds extends ConstraintLayout
{
    public static final int DEFAULT_INT = 0;
    /**
     * Assigned in initView. It stays null if inflation throws, because the error is only logged.
     */
    public ViewAdsBinding binding;

    public BsvBillingViewAds(@NonNull final Context context)
    {
        super(context);
        initView(context);
    }

    public BsvBillingViewAds(@NonNull final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BsvBillingViewAds(@NonNull final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void initView(@NonNull final Context context) {
        try {
            // Passing this as the parent attaches the inflated views directly under this layout.
            binding = ViewAdsBinding.inflate(LayoutInflater.from(context), this);

            // Both listeners receive this view and an index, 0 for the primary view and 1 for the
            // secondary view.
            binding.primaryView.setOnClickListener(new BillingClickListener2(this, 0));
            binding.secondaryView.setOnClickListener(new BillingClickListener2(this, 1));
        } catch (Throwable e)
        {
            AppLog.traceError("BsvBillingViewAds", "initView", e);
        }
    }


}
