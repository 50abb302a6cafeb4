/*
 * Fills the service list with the administrative services' names. On a tap it enquires the service
 * whose id sits at the same position, with an empty value.
 */
package com.quariro.abkareno.activities;

import android.os.Bundle;

import com.quariro.abkareno.R;
import com.quariro.abkareno.adapter.adapter_adminstrative_service;
import com.quariro.abkareno.model.HomeModel;

import java.util.ArrayList;

/**
 * The administrative services, each paid for the customer's number.
 */
public class administrative_services extends ServiceList implements adapter_adminstrative_service.Click_Item {
    /**
     * This array runs parallel to admin_services_names: index i of both arrays is the same
     * service, so the two must keep the same length and order.
     */
    String[] ids;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(R.string.administrative_Development_Services);
        ids = getResources().getStringArray(R.array.admin_services_ids);
        ArrayList<HomeModel> services = new ArrayList<>();
        for (String name : getResources().getStringArray(R.array.admin_services_names)) {
            services.add(new HomeModel(name, 0));
        }
        adapter_adminstrative_service adapter = new adapter_adminstrative_service(this, services);
        adapter.setlistner(this);
        list.setAdapter(adapter);
    }

    @Override
    public void click(int pos) {
        // pos is the adapter position, used directly as an index into ids.
        enquire(ids[pos], "");
    }
}
