/*
 * Lists the comments attached to one document, loaded once from the database at construction by
 * matching DocumentUOWId to the given GUID. One position is tracked as the selection and drawn
 * with a highlighted background. addItem appends a comment and selects it; observers are not
 * notified here.
 */
package com.velritia.sfa.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velritia.sfa.R;
import com.velritia.sfa.SFA;
import com.velritia.sfa.db.DocumentComment;
import com.velritia.sfa.db.DocumentCommentDbManager;
import com.velritia.sfa.db.Utils;
import com.velritia.sfa.db._EntityList;

import java.util.HashMap;

/**
 * This Adapter is used to show a list of document comments.
 */
public class DocumentCommentsListAdapter extends BaseAdapter {
  private _EntityList<DocumentComment> mItems;
  private Context mContext;
  /**
   * Defaults to the first row; getSelectedItem needs at least one item, since it calls getItem on
   * this index.
   */
  private int mSelection = 0;

  public DocumentCommentsListAdapter(Context context, String orderGuid) {
    mItems = new _EntityList<DocumentComment>();
    mContext = context;
    DocumentCommentDbManager dcManager = new DocumentCommentDbManager();
    HashMap<String, Object> m = new HashMap<String, Object>(); 
    m.put("DocumentUOWId", orderGuid);
    dcManager.load(SFA.get().getDB(), mItems, m);
    // Called right after loading, before any item is shown.
    mItems.resetState();
  }

  public int getCount() {
    return mItems.size();
  }

  public Object getItem(int position) {
    return mItems.get(position);
  }

  public long getItemId(int position) {
    return position;
  }

  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder; 
    if (convertView == null) {
      convertView =
          LayoutInflater.from(mContext).inflate(R.layout.document_comment_list_item, parent, false);
      holder = new ViewHolder();
      holder.dateAndTime = (TextView) convertView.findViewById(R.id.date_and_time);
      holder.userName = (TextView) convertView.findViewById(R.id.user_name);
      holder.freeTxt = (TextView) convertView.findViewById(R.id.free_txt);
      holder.commentType = (TextView) convertView.findViewById(R.id.comment_type);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }
    
    DocumentComment item = (DocumentComment) getItem(position);
    holder.dateAndTime.setText(Utils.DBDATEFORMATEX.format(item.getCommentDate()));
    holder.userName.setText(item.getUserName());
    
    String s = item.getFreeTxt();
    // Shows only the first line of the comment, e.g. "Late delivery\nCall back" shows "Late
    // delivery".
    if(s.indexOf("\n") > -1){
      s = s.substring(0, s.indexOf("\n"));
    }
    holder.freeTxt.setText(s);
    holder.commentType.setText(item.getCommentTypeName());
    // Both branches set the background, because a recycled row would otherwise keep the highlight
    // of the row it last showed.
    if (position == mSelection) {
      convertView.setBackgroundResource(R.drawable.table_header);
    } else {
      convertView.setBackgroundColor(Color.TRANSPARENT);
    }
    return convertView;
  }

  public void setSelection(int position) {
    mSelection = position;
  }

  public Object getSelectedItem() {
    return getItem(mSelection);
  }
  
  public void addItem(DocumentComment dc) {
    mItems.add(dc);
    // Selects the item just added, which is at index count - 1.
    mSelection = getCount() - 1;
  }

  static class ViewHolder {
    TextView dateAndTime;
    TextView userName;
    TextView freeTxt;
    TextView commentType;
  }
}
