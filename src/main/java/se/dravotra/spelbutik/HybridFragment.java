/*
 * Fragment that shows one URL in an SvsWebView wrapped in a swipe-refresh layout, using a layout
 * resource picked by the caller. newInstance stores the layout id and URL in the argument bundle,
 * onCreate reads them back, and onCreateView inflates the layout, binds the views and starts
 * loading. Hybrid requests from the web view go on to the hosting activity, and back presses walk
 * the web view's history. onDestroyView unbinds the views, which is why later methods check them
 * for null.
 */
package se.dravotra.spelbutik;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import se.dravotra.hybrid.HybridRequest;
import se.dravotra.hybrid.HybridRequestListener;
import se.dravotra.hybrid.SvsWebView;
import se.dravotra.hybrid.UrlLoadingHook;
import se.dravotra.tur.R;

public class HybridFragment extends BaseFragment implements HybridRequestListener {
    private String url;
    private int layoutResId;

    @Bind(R.id.swipe_container) SwipeRefreshLayout swipeRefreshLayout;
    @Bind(R.id.webview) SvsWebView mSvsWebView;

    /**
     * Only the layout id and URL go into the argument bundle; shortLabel goes through
     * setShortLabel instead.
     */
    public static HybridFragment newInstance(int layoutResId, String url, String shortLabel, String extra) {
        HybridFragment fragment = new HybridFragment();
        Bundle args = new Bundle();
        args.putInt("arg_layout_res", layoutResId);
        args.putString("arg_url", url);
        fragment.setArguments(args);

        fragment.setShortLabel(shortLabel);
        return fragment;
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        // Assumes the fragment came from newInstance; without arguments, getArguments() returns
        // null and these reads throw.
        final Bundle args = getArguments();
        layoutResId = args.getInt("arg_layout_res");
        url = args.getString("arg_url");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(layoutResId, container, false);
        ButterKnife.bind(this, rootView);

        mSvsWebView.setHybridRequestListener(this);
        mSvsWebView.setSwipeRefreshLayout(swipeRefreshLayout);

        mSvsWebView.loadUrl(url);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentActivity activity = getActivity();

        // If the activity supports the UrlLoadingHook interface, let that
        // activity handle special URLs in the webview
        if (activity instanceof UrlLoadingHook) {
            // This runs after onCreateView, so the hook is set after loadUrl has already been
            // called there.
            UrlLoadingHook urlLoadingHook = (UrlLoadingHook) activity;
            mSvsWebView.setUrlLoadingHook(urlLoadingHook);
        }
    }

    public void setRefreshColor(int rawColor) {
        // swipeRefreshLayout is null before onCreateView and after unbind, so a color set at those
        // times is dropped.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setColorSchemeColors(rawColor);
        }
    }

    @Override
    public boolean handleBackPressed() {
        // Returning true tells MainHybridActivity.onBackPressed that the press was used; false
        // lets it fall back to the default back handling.
        if ( mSvsWebView.canGoBack()) {
            mSvsWebView.goBack();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mSvsWebView != null) {
            mSvsWebView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mSvsWebView != null) {
            mSvsWebView.onPause();
        }
    }

    @Override
    public void hybridRequest(HybridRequest request) {
        // Forward this to the activity
        FragmentActivity activity = getActivity();

        // An activity that doesn't implement HybridRequestListener drops the request without
        // notice; MainHybridActivity does implement it.
        if (activity instanceof HybridRequestListener) {
           ((HybridRequestListener)activity).hybridRequest(request);
        }
    }
}
