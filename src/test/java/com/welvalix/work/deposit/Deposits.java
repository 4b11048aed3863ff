package com.welvalix.work.deposit;

import com.google.gson.JsonObject;
import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.welvalix.work.MainActivity;
import com.welvalix.work.R;
import com.welvalix.work.Phone;

import backend.Backend;

import static com.welvalix.work.TestBackend.WORKER;

/** The deposit tests' phone: the me tab's cash-deposit entry and the worker's deposit record. */
final class Deposits {
    private Deposits() {
    }

    /** The main screen on its me tab, as the worker has it after logging in. */
    static MainActivity meTab(Phone phone) {
        MainActivity main = phone.open(MainActivity.class, null);
        Phone.tap(main, R.id.tab_user);
        Phone.run(200);
        return main;
    }

    /** Shows the me tab afresh (its status query), waits for the status text and taps the cash-deposit entry. */
    static Activity enter(Phone phone, MainActivity main, String statusText) {
        final View before = main.findViewById(R.id.layout_cash_deposit);
        Phone.tap(main, R.id.tab_user);
        Phone.waitFor(() -> {
            TextView status = main.findViewById(R.id.tv_cash_deposit_type);
            return main.findViewById(R.id.layout_cash_deposit) != before && statusText.equals(status.getText().toString());
        });
        Phone.clearStarted();
        Phone.tap(main, R.id.layout_cash_deposit);
        return phone.follow(1000);
    }

    /** The worker's cash-deposit record on the server. */
    static JsonObject state(Backend backend) {
        synchronized (backend) {
            return backend.data().getAsJsonObject("deposit").getAsJsonObject("workers").getAsJsonObject(WORKER).deepCopy();
        }
    }
}
