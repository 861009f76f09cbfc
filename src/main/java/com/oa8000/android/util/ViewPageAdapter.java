/*
 * Shows one zoomable PhotoView per image file path, decoding each file only when the pager creates
 * its page. Each page is also kept in a map keyed by its position, and destroyItem removes the
 * entry, so getViewMap returns only the pages still attached. change must be called before the
 * pager asks for a count, because getCount reads the list directly.
 */
package com.oa8000.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.oa8000.android.ui.chat.ChatImageView;

import java.util.HashMap;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class ViewPageAdapter extends PagerAdapter {
    private Context mContext;
    private List<String> mPaths;
    private HashMap<Integer, PhotoView> viewMap = new HashMap<Integer, PhotoView>();
    private ViewTreeObserver viewTreeObserver;
    private RelativeLayout relativeLayout;
    private ChatImageView chatImageView;

    public ViewPageAdapter(ChatImageView chatImageView, Context cx) {
        mContext = cx.getApplicationContext();
        this.chatImageView = chatImageView;
    }

    /**
     * 改变数组资源
     */
    public void change(List<String> paths) {
        // Stores the caller's list itself; the pager is not told to refresh here.
        mPaths = paths;
    }

    @Override
    public int getCount() {
        return mPaths.size();
    }

    public void setRelativeLayout(RelativeLayout relativeLayout) {
        this.relativeLayout = relativeLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        // The page object handed back by instantiateItem is the view itself, so identity decides
        // the match.
        return (view == (View) obj);
    }

    public HashMap<Integer, PhotoView> getViewMap() {
        return viewMap;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PhotoView dragImageView = new PhotoView(container.getContext());
        Bitmap bm;
        try {
            // On OutOfMemoryError the page is still added and mapped, but blank and without the
            // activity or layout set.
            bm = BitmapFactory.decodeFile(mPaths.get(position));
            dragImageView.setImageBitmap(bm);
            dragImageView.setmActivity(chatImageView);
            dragImageView.setRelativeLayout(relativeLayout);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        ((ViewPager) container).addView(dragImageView, -1, -1);
        viewMap.put(position, dragImageView);

        return dragImageView;

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        if (viewMap.get(position) != null) {
            viewMap.remove(position);
        }
    }
}
