/*
 * Screen that lists tire-management entries built by TireManageVo.getTireManageVos in a
 * TireManageAdapter. Tapping any row shows the same fixed long toast, whichever row it is. The
 * cancel image is the only view registered with onClick, so every click that reaches onClick
 * closes the screen.
 */
package com.galromex.bull.lib.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.galromex.bull.lib.R;
import com.galromex.bull.lib.adapter.TireManageAdapter;
import com.galromex.bull.lib.bean.TireManageVo;

public class TireManageActivity extends FragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ListView trieList;
    private TireManageAdapter manageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_tire_manage);
        init();
    }

    private void init() {
        trieList = findViewById(R.id.trie_list);
        trieList.setOnItemClickListener(this);
        manageAdapter = new TireManageAdapter(this);
        trieList.setAdapter(manageAdapter);
        // The list is filled once in init and not refreshed later, so the entries stay as they
        // were built when the screen was created.
        manageAdapter.addData(TireManageVo.getTireManageVos(this));
        findViewById(R.id.image_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        finish();
    }

    /**
     * The position and id arguments are not used, so every row gives the same response.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Toast.makeText(this, "建议行驶过程中运行胎牛轮胎管家，以确保数据获取量", Toast.LENGTH_LONG).show();
    }
}
