package com.galromex.bull.lib.bean;

import android.content.Context;

import com.galromex.bull.lib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of the tyre manager: an image, a name and an info line.
 */
public class TireManageVo {
    private int image;
    private String name;
    private String info;

    public TireManageVo(int image, String name, String info) {
        this.image = image;
        this.name = name;
        this.info = info;
    }

    /**
     * 名称与说明来自 res 中的数组，按位置一一对应。Names and infos pair up by position.
     */
    public static List<TireManageVo> getTireManageVos(Context context) {
        String[] names = context.getResources().getStringArray(R.array.tire_manage_names);
        String[] infos = context.getResources().getStringArray(R.array.tire_manage_infos);
        List<TireManageVo> vos = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            vos.add(new TireManageVo(R.mipmap.ic_tire, names[i], infos[i]));
        }
        return vos;
    }

    public int getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public String getInfo() {
        return info;
    }
}
