/*
 * Shows a vertical list with two fixed text entries, an about description and a privacy-policy
 * item, taken from string resources and passed to an AboutAdapter. The list uses the same spacing
 * decoration as the home screen's recent-file list.
 */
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

public class AboutFragment extends Fragment {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null when the fragment was created without a Bundle, so the reads are
        // guarded.
        if (getArguments() != null) {
            getArguments().getString("param1");
            getArguments().getString("param2");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.about_list);
        requireActivity();
        recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));
        recyclerView.addItemDecoration(new ItemSpacingDecoration(requireActivity()));
        // The position of each string in the array becomes its position in the list, so the
        // description comes first and the privacy-policy item second.
        String[] content = new String[2];
        content[0] = requireActivity().getString(R.string.about_item_description);
        content[1] = requireActivity().getString(R.string.about_item_privacy_policy);
        AboutAdapter adapter = new AboutAdapter(requireActivity(), content);
        recyclerView.setAdapter(adapter);
        return view;
    }


}
