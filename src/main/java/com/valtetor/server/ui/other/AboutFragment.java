package com.valtetor.server.ui.other;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtetor.server.R;

import app.reader.settings.ItemSpacingDecoration;

import app.ui.AboutAdapter;

/**
 * Static about page. It shows a vertical list built from string resources.
 */
public class AboutFragment extends Fragment {
    @Override
    public final void u(Bundle savedInstanceState) {
        super.u(savedInstanceState);
        if (h != null) {
            h.getString("param1");
            h.getString("param2");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.about_list);
        I();
        recyclerView.setLayoutManager(new LinearLayoutManager(1));
        recyclerView.g(new ItemSpacingDecoration(I()));
        // Array order is row order: description first, then privacy policy. The row count equals
        // the array length.
        String[] content = new String[2];
        content[0] = I().getString(R.string.about_item_description);
        content[1] = I().getString(R.string.about_item_privacy_policy);
        AboutAdapter adapter = new AboutAdapter(I(), content);
        recyclerView.setAdapter(adapter);
        return view;
    }


}
