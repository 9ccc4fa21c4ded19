/*
 * Shows the details of a redeemed gift, read as a serialized MyGiftJsonViewModel from the Intent
 * extra KEY_MY_GIFT_JSONVIEWMODEL. When the Intent or the extra is missing the activity finishes,
 * and onCreate returns before any view is looked up or bound. The card number row is hidden when
 * the number is empty, and finish is overridden so each call to it sets RESULT_OK first.
 */
package com.rallefen.pmh.ui.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallefen.framework.app.PdwActivityBase;
import com.rallefen.pmh.R;
import com.rallefen.pmh.model.viewmodel.MyGiftJsonViewModel;
import com.rallefen.pmh.ui.activity.ActivityBase;

import unnamed.StringUtils;

public class GiftExchangeSuccessActivity extends ActivityBase implements View.OnClickListener {
    private TextView titleView;
    private TextView nameView;
    private TextView cardNoView;
    private TextView passwordView;
    private TextView descView;
    private LinearLayout backLayout;
    private View cardNoRow;
    private MyGiftJsonViewModel giftModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gift_exchange_success);
        readIntentExtras();
        // readIntentExtras has already called finish in this case; returning here keeps initViews
        // and bindData from running against a null model.
        if (giftModel == null) {
            return;
        }
        initViews();
        bindListeners();
        bindData();
    }

    private void readIntentExtras() {
        Intent i = getIntent();
        if (i == null) {
            finish();
            return;
        }
        giftModel = (MyGiftJsonViewModel) i.getSerializableExtra("KEY_MY_GIFT_JSONVIEWMODEL");
        if (giftModel == null) {
            finish();
        }
    }

    private void initViews() {
        backLayout = (LinearLayout) findViewById(R.id.title_with_back_title_btn_left);
        titleView = (TextView) findViewById(R.id.title_with_back_title_btn_mid);
        titleView.setText(getString(R.string.gift_exchange_success_title));
        nameView = (TextView) findViewById(R.id.tv_name);
        cardNoView = (TextView) findViewById(R.id.tv_card_no);
        passwordView = (TextView) findViewById(R.id.tv_card_password);
        descView = (TextView) findViewById(R.id.tv_desc);
        cardNoRow = findViewById(R.id.rv_card_no);
        backLayout.setVisibility(View.VISIBLE);
    }

    private void bindData() {
        nameView.setText(giftModel.getGiftName());
        String cardNo = giftModel.getGiftNO();
        // With no card number the whole row is hidden instead of showing a blank value.
        if (StringUtils.isEmpty(cardNo)) {
            cardNoRow.setVisibility(View.GONE);
        } else {
            cardNoRow.setVisibility(View.VISIBLE);
            cardNoView.setText(cardNo);
        }
        passwordView.setText(giftModel.getGiftPassword());
        descView.setText(giftModel.getUseDesc());
    }

    private void bindListeners() {
        backLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        final int viewId = v.getId();
        // The tap is handed to postDedupedMessage with this class's name as key and 1000 as its
        // second value; viewId is captured as a final local because the anonymous action reads it
        // later.
        postDedupedMessage("GiftExchangeSuccessActivity", 1000, new PdwActivityBase.ClickAction() {
            @Override
            public void execute() {
                switch (viewId) {
                    case R.id.title_with_back_title_btn_left:
                        finish();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void finish() {
        // Every exit through finish, including the early ones in readIntentExtras, reports
        // RESULT_OK to the caller.
        this.setResult(RESULT_OK);
        super.finish();
    }
}
