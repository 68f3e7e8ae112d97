/*
 * Hosts one ListFragment in the list_act_content container, replacing whatever is there each time
 * the activity is created.
 */
package com.selnomex.jdb.user.ui.organization;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.selnomex.jdb.user.R;

public class ListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.organization_list_act);

        ListFragment frag = new ListFragment();
        Bundle bundle = new Bundle();
        // ListFragment shows and wires its back button only when this key is present; the value
        // itself is not read.
        bundle.putString("howard_jdb_key_normal", "not empty");
        frag.setArguments(bundle);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.list_act_content,frag);
        ft.commit();
    }
}
