/*
 * Pages through image sources given as strings, one zoomable PhotoView per page. Glide loads each
 * image and scales it to fit inside the view without cropping. Pages are created on demand and
 * removed when the pager discards them.
 */
package dev.garriren.airdroid.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import uk.co.senab.photoview.PhotoView;

public class ViewPhotoAdapter extends PagerAdapter {
    private String[] arrayList;
    private Context context;

    public ViewPhotoAdapter(Context context, String[] arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        PhotoView imageView = new PhotoView(context);

        // A null entry still yields a page, only an empty one, so the page count stays equal to
        // the array length.
        if(arrayList[position] != null){

            Glide.with(context).load(arrayList[position]).apply(RequestOptions.centerInsideTransform()).into(imageView);
        }
        container.addView(imageView);
        return imageView;
    }

    @Override
    public int getCount() {
        return arrayList.length;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the view itself as the page key, so an identity comparison is
        // enough.
        return view == object;
    }
}
