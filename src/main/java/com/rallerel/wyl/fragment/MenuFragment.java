/*
 * Builds the left menu from two string-array resources, a main list and a child list, each backed
 * by its own adapter. The two adapters are linked to each other so that selection state in one can
 * update the other. menuSelectedModify lets callers redraw the main list.
 */
package com.rallerel.wyl.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.rallerel.wyl.R;
import com.rallerel.wyl.adapter.ChildMenuAdapter;
import com.rallerel.wyl.adapter.MenuAdapter;

/**
 * 左侧菜单
 */
public class MenuFragment extends Fragment {
	private ListView lvMenu;
	private ListView lvChildMenu;
	private ImageView ivMenuSearch;
	private MenuAdapter adapter;
	private ChildMenuAdapter adapterChild;
	private int menuPosition=-1;
	private int childMenuPosition=-1;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// **************参数设定*******************
		final String[] menus = getResources().getStringArray(R.array.menu_items);//主菜单
		final String[] childMenus = getResources().getStringArray(R.array.menu_items2);//子菜单
		
		// **************布局设定********************
		View view = inflater.inflate(R.layout.fragment_menu, null);
		lvMenu = (ListView) view.findViewById(R.id.lvMenu);
		adapter = new MenuAdapter(getActivity(),this, menus);
		// The default selection is given as the item's label text rather than as a position.
		adapter.setSelected("我的首页");//默认选中
		lvMenu.setAdapter(adapter);
		
		lvChildMenu = (ListView) view.findViewById(R.id.lvChildMenu);
		adapterChild = new ChildMenuAdapter(getActivity(),this, childMenus);
		lvChildMenu.setAdapter(adapterChild);
		
		//设置双向关联，用于主菜单和子菜单的状态联动
		adapter.setChildMenuAdapter(adapterChild);//Menu与ChildMenu关联
		adapterChild.setMenuAdapter(adapter);//ChildMenu与Menu关联
		
		return view;
	}
	

	/**
	 * 刷新菜单列表
	 */
	public void menuSelectedModify() {
		// Only the main list is redrawn; the child adapter is not notified here.
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
}
