/*
 * A base screen that inflates a layout with a toolbar, a progress view, an error view with a retry
 * button and a content frame, and shows one of progress, error or content at a time. Subclasses
 * supply the content view and start loading in loadContent. They then call onContentLoaded or
 * onError to switch state. Because the loaded flag lives on the fragment, a view rebuilt on the
 * same instance opens straight on its content.
 */
package me.grishka.appkit.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.dalsaza.lite.R;
import com.vk.api.base.ApiUtils;
import com.vk.core.fragments.FragmentImpl;

/** A screen that loads its content: a progress view first, then the content, or an error with a retry button. */
public abstract class LoaderFragment extends FragmentImpl {
    public Toolbar toolbar;
    /** The content created by {@link #createContentView} with the toolbar shadow over it. */
    public View contentView;
    /**
     * Only onContentLoaded sets it in this class, and nothing here clears it, so a later loadData
     * or error does not reset it.
     */
    protected boolean loaded;
    public boolean isPhoneLayout = true;
    private View progress;
    private View error;

    public abstract View createContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState);

    public abstract void onRefresh();

    /** Starts loading the content; called by {@link #loadData}. */
    protected void loadContent() {
    }

    /** Called once the view with its toolbar exists. */
    public void setupToolbar() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.loader_fragment, container, false);
        toolbar = root.findViewById(R.id.toolbar);
        progress = root.findViewById(R.id.loader_progress);
        error = root.findViewById(R.id.loader_error);
        contentView = root.findViewById(R.id.loader_content);
        FrameLayout content = (FrameLayout) contentView;
        // The subclass content goes in at index 0, so views already in the frame, such as the
        // toolbar shadow, are drawn above it.
        content.addView(createContentView(inflater, content, savedInstanceState), 0);
        // Retry goes through loadData, so the progress view is shown again before loadContent
        // runs.
        root.findViewById(R.id.loader_retry).setOnClickListener(v -> loadData());
        show(loaded ? contentView : progress);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupToolbar();
    }

    public void loadData() {
        show(progress);
        loadContent();
    }

    /**
     * Must come after onCreateView, which finds the error view this method fills and shows.
     */
    public void onError(Throwable e) {
        ((TextView) error.findViewById(R.id.loader_error_text)).setText(ApiUtils.getErrorText(requireContext(), e));
        show(error);
    }

    public void onContentLoaded() {
        loaded = true;
        show(contentView);
    }

    private void show(View view) {
        progress.setVisibility(view == progress ? View.VISIBLE : View.GONE);
        error.setVisibility(view == error ? View.VISIBLE : View.GONE);
        // Content becomes INVISIBLE rather than GONE, so it keeps its laid-out size while progress
        // or error is showing.
        contentView.setVisibility(view == contentView ? View.VISIBLE : View.INVISIBLE);
    }
}
