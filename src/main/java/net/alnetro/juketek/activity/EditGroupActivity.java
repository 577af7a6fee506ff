/*
 * Edits the account's roster group names, which arrive as the "groups" extra. Adding and renaming
 * use a dialog that rejects empty or already existing names, and each change runs ModifyGroupTask.
 * That task calls the roster manager and, for a rename or removal, rewrites the group names on
 * every stored roster item through renameGroup. After success the task updates groupNames, redraws
 * the list and saves the full set to AccountManager. In the list, a row's edit button toggles that
 * row's delete button and hides the rest.
 */
package net.alnetro.juketek.activity;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashSet;

import net.alnetro.juketek.R;
import net.alnetro.juketek.bean.RosterItemDB;
import net.alnetro.juketek.db.dao.DaoProvider;
import net.alnetro.juketek.util.AccountManager;
import net.alnetro.linkus.helper.dialog.ConfirmDialog;
import net.alnetro.linkus.helper.app.DataLoader;
import net.alnetro.linkus.helper.view.ClearEditText;
import net.alnetro.linkus.sdk.LinkusException;
import net.alnetro.linkus.sdk.LinkusLogger;
import net.alnetro.linkus.sdk.manager.ManagerFactory;

public class EditGroupActivity extends BaseActivity implements View.OnClickListener {

	private static LinkusLogger logger = LinkusLogger.getLogger(EditGroupActivity.class.getName());

	private ListView groupList;
	ArrayList<String> groupNames = new ArrayList<String>();
	GroupListAdapter groupAdapter;
	ClearEditText groupNameInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_group);
		initTitleBar();
		// 获取已有分组
		groupNames = (ArrayList) getIntent().getSerializableExtra("groups");
		groupList = (ListView) this.findViewById(R.id.listview);
		View header = getLayoutInflater().inflate(R.layout.group_new, null);
		header.setOnClickListener(this);
		// The header is the new-group row, which reaches onClick through its id and also shifts
		// list positions by one.
		groupList.addHeaderView(header);
		groupAdapter = new GroupListAdapter();
		groupList.setAdapter(groupAdapter);
		// A tap on a group renames it; its delete button deletes it.
		groupList.setOnItemClickListener(new EditGroupItemClickListener(this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.group_new : {
				LayoutInflater inflater = LayoutInflater.from(this);
				messageDialog = new ConfirmDialog(this, inflater.inflate(R.layout.edit_group_name, null), this.getString(R.string.add_group),  this.getString(R.string.confirm));
				// 组名不能为空且不能重复
				messageDialog.setPositiveListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String newGroupName = groupNameInput.getText().toString().trim();
						// Names are trimmed, unique and non-empty; the check is exact-case, and the
						// filter below caps input at 8 characters.
						if(newGroupName.length() > 0 && !groupNames.contains(newGroupName)) {
							// 1.发送增量分组请求
							ModifyGroup newGroup = new ModifyGroup(null, newGroupName, ModifyGroup.Type.add);
							new ModifyGroupTask(newGroup).startLoading();
						} else {
							
							Toast.makeText(EditGroupActivity.this, "组名为空或已经存在", Toast.LENGTH_SHORT).show();
						}
						// The dialog closes in both branches, so an invalid name only shows the
						// toast.
						confirmMessageDialog();
					}
				});
				messageDialog.show();
				groupNameInput = (ClearEditText) messageDialog.findViewById(R.id.clearEditText1);
				// groupNameInput is looked up after show so it points at this dialog's field, and
				// the listener reads it only when confirm is tapped.
				groupNameInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });
				break;
			}

			default : {
				break;
			}
		}
	}

	@Override
	public final void initTitleBar() {
		super.initTitleBar();
		super.setTitleResource(R.string.edit_group);
		super.setFunText(R.string.finish);
		// The title-bar button is the only way out here, and each change is already saved when its
		// task succeeds.
		super.hideBackButton();
		super.funcButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditGroupActivity.this.finish();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	public final class ModifyGroupTask extends DataLoader {

		private ModifyGroup modification;

		public ModifyGroupTask(ModifyGroup modification) {
			super(EditGroupActivity.this);
			this.modification = modification;
		}

		@Override
		protected final void onPreLoad() {
			super.onPreLoad();
			showLoading();
		}

		LinkusException error = null;
		@Override
		protected final Object loadData() {
			if (modification != null) {
				try {
					// The local roster is rewritten only after the server call succeeds.
					if(modification.type.equals(ModifyGroup.Type.add)) {
						ManagerFactory.getRosterManager().addGroupItem(modification.newName);	
					} else if(modification.type == ModifyGroup.Type.modify) {
						ManagerFactory.getRosterManager().modifyGroupItem(modification.oldName, modification.newName);
						renameGroup(modification.oldName, modification.newName);
					} else if(modification.type == ModifyGroup.Type.remove) {
						ManagerFactory.getRosterManager().deleteGroupItem(modification.oldName);
						renameGroup(modification.oldName, null);
					}
					
				} catch (LinkusException e) {
					logger.e(e);
					error = e;
					// Returns Boolean, unlike the other loaders, with the exception kept in the
					// error field for onDataLoaded.
					return false;
				}
			}
			return true;
		}

		@Override
		protected final void onDataLoaded(Object result) {
			// The Boolean from loadData picks the branch, and when it is false, error holds the
			// caught exception.
			Boolean isSuccess = (Boolean) result;
			super.onDataLoaded(isSuccess);
			hideLoading();
			if (!isSuccess)
				showError(error);
			else {
				// 2.更新分组信息
				if(modification.type.equals(ModifyGroup.Type.add)) {
					groupNames.add(modification.newName);
				} else if(modification.type == ModifyGroup.Type.modify) {
					// indexOf finds the renamed row, and the dialog's uniqueness check keeps the
					// new name from duplicating another entry.
					int idx = groupNames.indexOf(modification.oldName);
					groupNames.set(idx, modification.newName);
				} else if(modification.type == ModifyGroup.Type.remove) {
					groupNames.remove(modification.oldName);
				}
				
				groupAdapter.notifyDataSetChanged();
				// The whole name list is saved as a set, so AccountManager gets the full current
				// groups rather than only the change.
				HashSet<String> groupSet = new HashSet<String>();
				for (String groupName : groupNames) {
					groupSet.add(groupName);
				}
				AccountManager.getInstance().saveRosterGroups(groupSet);
			}
		}
	}

	// 重命名分组,如果新名字为空 删除该分组
	public static void renameGroup(String oldName, String newName) {
		// 1.重置已存在分组名
		ArrayList<RosterItemDB> newGroupRosters = new ArrayList<RosterItemDB>();
		// Every stored roster item is read. An item in the old group has that name removed, gets
		// the new name when one is given, and is saved again. Example: renaming "Home" to "Flat"
		// turns ["Home","Work"] into ["Work","Flat"], and with newName null it becomes ["Work"].
		// oldName must not be null.
		for (RosterItemDB rosterItem : DaoProvider.getRosterDao().getAllRosterItems()) {
			if(rosterItem.groupNames != null && rosterItem.groupNames.size() > 0) {
				for(String groupName : rosterItem.groupNames) {
					if(groupName.length() > 0 && oldName.equals(groupName)) {
						rosterItem.groupNames.remove(oldName);
						if(newName != null) rosterItem.groupNames.add(newName);
						DaoProvider.getRosterDao().saveRosterItem(rosterItem);
						// The break leaves the for-each right after the list was changed, which
						// avoids a ConcurrentModificationException on the next iteration step, so
						// only one match per item is handled.
						break;
					}
				}
			}
		}

	}
	
	public final void showEditGroupDialog(final int index) {
		LayoutInflater inflater = LayoutInflater.from(this);
		messageDialog = new ConfirmDialog(this, inflater.inflate(R.layout.edit_group_name, null), this.getString(R.string.edit_group),  this.getString(R.string.confirm));
		messageDialog.setPositiveListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// index is the group's position in groupNames, and its old name is read only when
				// confirm is tapped.
				String newGroupName = groupNameInput.getText().toString().trim();
				if(newGroupName.length() > 0 && !groupNames.contains(newGroupName)) {
					// 1.发送增量分组请求
					ModifyGroup modifyGroup = new ModifyGroup(groupNames.get(index), newGroupName, ModifyGroup.Type.modify);
					new ModifyGroupTask(modifyGroup).startLoading();
				} else {
					messageDialog.setMessageText("组名为空或已经存在");
				}
				confirmMessageDialog();
			}
		});
		messageDialog.show();
		groupNameInput = (ClearEditText) messageDialog.findViewById(R.id.clearEditText1);
		groupNameInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });
	}

	@Override
	public final void onRetry() {

	}

	// 组列表适配器
	public final class GroupListAdapter extends BaseAdapter {

		final EditGroupActivity activity = EditGroupActivity.this;
	
		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so rows are told apart by position only.
			return 0;
		}
	
		@Override
		public int getCount() {
			return groupNames.size();
		}
	
		@Override
		public Object getItem(int position) {
			return getGroupName(position);
		}
	
		private String getGroupName(int position) {
			// A position past the end gives null instead of throwing.
			return (groupNames.size() > position) ? groupNames.get(position) : null;
		}
	
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			GroupViewHolder viewHolder = null;
			// A new row gets its holder and edit listener once, and recycled rows reuse both, so
			// only the text and the delete listener are rebound below.
			if (convertView == null) {
				convertView = LayoutInflater.from(EditGroupActivity.this).inflate(
						R.layout.group_item, null);
				viewHolder = new GroupViewHolder();
				viewHolder.groupNameText = (TextView) convertView.findViewById(R.id.group_name);
				viewHolder.editButton = (Button) convertView.findViewById(R.id.del_btn1);
				final Button showDeleteButton = (Button) convertView.findViewById(R.id.del_btn2);
				viewHolder.deleteButton = (Button) convertView.findViewById(R.id.del_btn2);
				viewHolder.editButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Every visible delete button is hidden first, then this row's button is
						// shown unless it was already showing, so each tap toggles it.
						boolean shown = showDeleteButton.getVisibility() == View.VISIBLE;
						hideDeleteButtons();
						showDeleteButton.setVisibility(shown ? View.GONE : View.VISIBLE);
					}
				});
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (GroupViewHolder) convertView.getTag();
			}
			
			if(position < groupNames.size()) {
				viewHolder.groupNameText.setText(getGroupName(position));
				viewHolder.deleteButton.setVisibility(View.GONE);
				// The delete listener is replaced on each bind because a recycled row may now show
				// a different position.
				viewHolder.deleteButton.setOnClickListener(new GroupDeleteClickListener(this, position));
			}
			
			return convertView;
		}
	
		public void hideDeleteButtons() {
			int firstVisiblePosition = groupList.getFirstVisiblePosition();
			int lastVisiblePosition = groupList.getLastVisiblePosition();
			// Visible positions include the header row at list position 0 when it is on screen,
			// and its tag is not a holder, hence the null check.
			for(int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
				// 子视图的索引相对于第一个可见项
				GroupViewHolder holder = (GroupViewHolder) groupList.getChildAt(i - firstVisiblePosition).getTag();
				if (holder != null) {
					holder.deleteButton.setVisibility(View.GONE);
				}
			}
		}
	}

	public final class GroupViewHolder {
		public TextView groupNameText;
		public Button editButton;
		public Button deleteButton;
	}
}
