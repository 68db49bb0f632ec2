/*
 * Sample fragment that implements the click and item-click listeners with empty bodies and
 * declares two DartsHit fields, one plain and one wrapped in CompatOptional.
 */
package com.example;

import android.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import com.yy.android.sniper.annotation.darts.DartsHit;
import com.yy.android.sniper.api.utils.CompatOptional;

public class MainFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    @DartsHit
    IService service;

    @DartsHit
    CompatOptional<IService> optionalService;

    public void onClick(View view) {
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    public void toast() {
        // Calls OldToast directly; NewToast.show would end in the same method.
        OldToast.show("sniper");
    }
}
