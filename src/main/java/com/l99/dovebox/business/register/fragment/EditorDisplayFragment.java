/*
 * Final registration step. It shows the users passed in through the host activity's followUsers as
 * a four-column avatar grid and ends registration when the confirm button is pressed.
 */
package com.l99.dovebox.business.register.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.l99.android.lifangwang.R;
import com.l99.base.BaseFragment;
import com.l99.client.ApiResponseHandler;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.business.register.adapter.EditorAdapter;
import com.l99.dovebox.common.data.dao.User;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.dovebox.util.GMUtils;

import java.util.ArrayList;
import java.util.List;

public class EditorDisplayFragment extends BaseFragment<RegisterFatherActivity,DoveboxApp,Response> implements View.OnClickListener{

	private GridView gridView;
	private TextView button_ok;
	private EditorAdapter adapter;
	/**
	 * The list is owned here and filled by copying, so later changes to the activity's list do not
	 * reach the grid.
	 */
	private List<User> editors = new ArrayList<User>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_editor, container, false);
		button_ok = (TextView) view.findViewById(R.id.tv_editor_button);
		button_ok.setOnClickListener(this);
		gridView = (GridView) view.findViewById(R.id.lv_eidtor_refresh);
		gridView.setNumColumns(4);
		// Copies only when the activity has a non-null, non-empty list. Otherwise the grid starts
		// empty.
		if(((RegisterFatherActivity)getActivity()).followUsers != null && ((RegisterFatherActivity)getActivity()).followUsers.size() != 0){
			editors.addAll(((RegisterFatherActivity)getActivity()).followUsers);
		}
		adapter = new EditorAdapter(getActivity(),editors);
		gridView.setAdapter(adapter);
		onLoadData();
		return view;
		
	}

	private void onLoadData() {
		
	}
	
	@Override
	protected ApiResponseHandler<Response> getApiResultHandler() {
		// Returns null because this step makes no API calls.
		return null;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.tv_editor_button:
			// Clears the registration flag and returns RESULT_OK to the caller before closing.
			// onFirst runs first, while the activity is still alive.
			GMUtils.onFirst(getActivity());
			DoveboxApp.getInstance().isRegister = false;
			getActivity().setResult(getActivity().RESULT_OK);
			getActivity().finish();
			break;
		}
	}
}
