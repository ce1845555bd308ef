/*
 * Lists gallery folders and reports which one the user picks. newInstance stores the sections in
 * the arguments, createFragmentView reads them back, and onViewCreated hands them to a
 * GalleryFolderListAdapter whose rows carry IndexSet tags. A folder click goes to selectFolder,
 * which updates the selection flags, redraws the list and passes the position to the
 * FolderSelectListener. Without a listener set, a click only changes the highlighted folder.
 */
package com.velderex.facewin.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.internal.DebouncingOnClickListener;

import com.velderex.facewin.R;
import com.velderex.facewin.adapters.GalleryFolderListAdapter;
import com.velderex.facewin.datas.IndexSet;
import com.velderex.facewin.datas.gallery.Section;

import java.util.ArrayList;

/**
 * 图库文件夹选择页面。
 */
public class GallerySelectImageFolderFragment extends BaseFragment {

    /**
     * Folders go into the arguments, so createFragmentView can read them back after recreation.
     */
    public static GallerySelectImageFolderFragment newInstance(ArrayList<Section> folders) {
        GallerySelectImageFolderFragment fragment = new GallerySelectImageFolderFragment();
        Bundle args = new Bundle();

        args.putParcelableArrayList("folders", folders);
        fragment.setArguments(args);
        return fragment;
    }

    @BindView(R.id.recyclerview)
    RecyclerView recyclerView;

    /**
     * Read from the arguments in createFragmentView; selectFolder sets the selection flags on
     * these Section objects in place.
     */
    ArrayList<Section> folders;

    GalleryFolderListAdapter folderAdapter;

    FolderSelectListener folderSelectListener;

    public void setFolderSelectListener(FolderSelectListener folderSelectListener) {
        this.folderSelectListener = folderSelectListener;
    }

    @Override
    protected View createFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read before the view exists so onViewCreated can hand them to the adapter.
        folders = getArguments().getParcelableArrayList("folders");
        return inflater.inflate(R.layout.fragment_gallery_select_folder, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);

        // The adapter gets the same list that selectFolder later marks, so notifyDataSetChanged
        // shows the new selection.
        folderAdapter = new GalleryFolderListAdapter(getContext(), folders);
        folderAdapter.setClickListener(itemClickListener);
        recyclerView.setAdapter(folderAdapter);
    }

    /**
     * The debouncing listener from ButterKnife drops rapid repeated clicks; only tags whose first
     * is 1 pick a folder, with second as its position.
     */
    View.OnClickListener itemClickListener = new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
            IndexSet set = (IndexSet) v.getTag();
            if (set != null) {
                if (set.first == 1) {
                    selectFolder(set.second);
                }
            }
        }
    };

    /**
     * Exactly one folder ends up selected. The adapter is notified before the listener is told.
     */
    protected void selectFolder(int position) {
        int len = folders.size();
        for (int i = 0; i < len; i++) {
            Section folder = folders.get(i);
            folder.setSelected(i == position);
        }
        folderAdapter.notifyDataSetChanged();

        if (folderSelectListener != null) {
            folderSelectListener.onFolderSelected(position);
        }
    }

    @Override
    protected String getPageName() {
        return "GalleryFolder";
    }

    /**
     * Receives the position in the folders list passed to newInstance.
     */
    public interface FolderSelectListener {
        void onFolderSelected(int position);
    }
}
