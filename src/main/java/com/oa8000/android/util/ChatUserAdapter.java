/*
 * Backs a contact list on the chat screen, turning each Contact in an array into a row with an
 * optional letter header, an avatar and a name. Clicks open a group list or a one-to-one chat
 * through the ChatMain activity. The ids "group_chat" and "discuss_group_chat" show as fixed
 * entries with their own icons. Avatars are cached as jpg files named by contact id; a missing
 * file is fetched on an AsyncTask, and the ImageView tag ties each task to the row it was started
 * for.
 */
package com.oa8000.android.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.oa8000.android.App;
import com.oa8000.android.R;
import com.oa8000.android.dao.HiContactManagerWs;
import com.oa8000.android.exception.OaSocketTimeoutException;
import com.oa8000.android.model.ChatNewItemVO;
import com.oa8000.android.model.Contact;
import com.oa8000.android.ui.chat.ChatGroupActivity;
import com.oa8000.android.ui.chat.ChatMain;
import com.oa8000.android.ui.chat.ChatTalkActivity;

import java.io.File;
import java.util.HashMap;

/**
 * 通讯录Adapter
 */

public class ChatUserAdapter extends BaseAdapter implements SectionIndexer {

    private boolean isSearch;

    /**
     * 要显示的内容对象集合
     */
    private Contact[] mNicks;

    /**
     * Holds the three child views of an inflated row and is stored as the row's tag, so a recycled
     * row reuses them without calling findViewById again.
     */
    class ViewHolder {
        TextView tvCatalog;// 目录
        ImageView imageView;
        TextView name;// 昵称
    }

    private Context mContext;

    /**
     * Each avatar lives here as "<id>.jpg". setImage, the download call and onPostExecute all
     * build file paths from this one base.
     */
    private String imagePath = Environment.getExternalStorageDirectory() + "/" + App.APP_DIR_NAME + "/" + App.BASE_KEY + "/headImage";


    private HashMap<String,String> localPathMap;

    /**
     * chatMain is the Context for every Intent this adapter starts, the activity finished after
     * each navigation, and the target of timeout alerts.
     */
    public ChatUserAdapter(Context context, ChatMain chatMain, Contact[] mNicks, int currentPosition,HashMap<String,String> localPathMap) {
        this.mContext = context;
        this.mNicks = mNicks;
        this.chatMain = chatMain;
        this.currentPosition = currentPosition;
        this.localPathMap = localPathMap;

        // The cache directory is created up front because its path is passed to the download call
        // and later read back as the file location.
        File save = new File(imagePath);
        if (!save.exists()) {
            save.mkdirs();
        }
    }

    @Override
    public int getCount() {
        return mNicks.length;
    }

    @Override
    public Object getItem(int position) {
        return mNicks[position];
    }

    public void setIsSearch(boolean isSearch) {
        this.isSearch = isSearch;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Only the array is swapped. The list redraws once notifyDataSetChanged is called on this
     * adapter.
     */
    public void setDataList(Contact[] list) {
        mNicks = list;
    }


    private ChatMain chatMain;


    public int currentPosition;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final Contact contac = mNicks[position];
        // A null convertView means a fresh row must be inflated; otherwise the recycled row's
        // holder is reused and every field below is overwritten.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.chat_user_list_item, null);

            holder.tvCatalog = (TextView) convertView.findViewById(R.id.contactitem_category);

            holder.imageView = (ImageView) convertView.findViewById(R.id.contactitem_avatar_iv);

            holder.name = (TextView) convertView.findViewById(R.id.contactitem_nick);
            convertView.setTag(holder);// 绑定ViewHolder对象
        } else {
            holder = (ViewHolder) convertView.getTag();// 取出ViewHolder对象
        }
        final String catalog = contac.getPy();

        if (contac.getId().equals("group_chat")) {
            holder.tvCatalog.setVisibility(View.GONE);
            holder.imageView.setImageResource(R.drawable.group_chat);
            // Clearing the tag makes any download still running for this recycled view fail its
            // tag check in onPostExecute, so it cannot draw over the group icon.
            holder.imageView.setTag(null);
            holder.name.setText(contac.getName());
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The type extra ("group" here, "team" for discussion groups) and isArrayFlag
                    // are passed on, and ChatMain is finished after the new activity starts.
                    Intent intent = new Intent(chatMain, ChatGroupActivity.class);
                    intent.putExtra("type", "group");
                    intent.putExtra("isArrayFlag", chatMain.isArrayFlag);
                    chatMain.startActivity(intent);
                    chatMain.finish();
                }
            });
        } else if (contac.getId().equals("discuss_group_chat")) {
            holder.tvCatalog.setVisibility(View.GONE);
            holder.imageView.setImageResource(R.drawable.discuss_group_chat);
            holder.imageView.setTag(null);
            holder.name.setText(contac.getName());
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(chatMain, ChatGroupActivity.class);
                    intent.putExtra("type", "team");
                    intent.putExtra("isArrayFlag", chatMain.isArrayFlag);
                    chatMain.startActivity(intent);
                    chatMain.finish();
                }
            });
        } else {
            // A header shows only when a row's getPy differs from the previous row's. For values
            // "A", "A", "B", headers appear at positions 0 and 2. Row 0 always shows one, since
            // nothing equals the null previous value.
            String previousCatalog = null;
            if (position > 0) {
                previousCatalog = mNicks[position - 1].getPy();
            }
            if (catalog.equals(previousCatalog)) {
                holder.tvCatalog.setVisibility(View.GONE);
            } else {
                holder.tvCatalog.setVisibility(View.VISIBLE);
                holder.tvCatalog.setText(catalog);
            }
            // The default image is set before setImage so a recycled row does not keep the
            // previous contact's avatar while a download runs.
            holder.imageView.setImageResource(R.drawable.default_user_image);
            setImage(holder, contac.getId());
            holder.name.setText(contac.getName());
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Picking your own id shows a dialog instead of opening a chat.
                    if (!contac.getId().equals(App.USER_ID)) {
                        Intent intent = new Intent(chatMain, ChatTalkActivity.class);

                        ChatNewItemVO info = new ChatNewItemVO();

                        info.setSenderId(contac.getId());
                        info.setSenderName(contac.getName());

                        intent.putExtra("chatNewItem", info);
                        intent.putExtra("isArrayFlag", chatMain.isArrayFlag);
                        intent.putExtra("showLayoutIndex", 1);
                        chatMain.startActivity(intent);
                        chatMain.finish();
                    } else {
                        new AlertDialog.Builder(mContext).setMessage("不能选择自己作为聊天对象")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.dismiss();
                                    }
                                }).show();
                    }

                }
            });
        }
        return convertView;
    }

    private void setImage(ViewHolder viewHolder, String uuid) {
        File file = new File(imagePath + "/" + uuid + ".jpg");
        // The tag is set before any loading starts. A task finishing later draws only if the tag
        // still holds this uuid.
        viewHolder.imageView.setTag(uuid);
        if (!file.exists()) {
            DownLoadImgeTask downloadImgeTask = new DownLoadImgeTask();
            downloadImgeTask.viewHolder = viewHolder;
            downloadImgeTask.execute(uuid);
        } else {
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath + "/" + uuid + ".jpg");
            viewHolder.imageView.setImageBitmap(bitmap);
        }
    }

    @Override
    public int getPositionForSection(final int section) {
        for (int i = 2; i < mNicks.length; i++) {
            String l = mNicks[i].getPy();
            if (l == null || "".equals(l)) {
                continue;
            }
            char firstChar = l.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    /**
     * One task is created per missing avatar. viewHolder must be assigned before execute, because
     * onPostExecute reads its ImageView.
     */
    public class DownLoadImgeTask extends AsyncTask<String, String, String> {

        ViewHolder viewHolder;
        String id;

        @Override
        protected String doInBackground(String... uuid) {

            id = uuid[0];
            String imgStream = null;
            try {
                // A timeout is reported through chatMain, and imgStream stays null, so
                // onPostExecute leaves the default image in place.
                imgStream = HiContactManagerWs.getImgStream(id, imagePath + "/");
            } catch (OaSocketTimeoutException e) {
                chatMain.alertTimeout(e);
            }
            return imgStream;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The tag check drops the result if the view has since been rebound to another contact
            // or to a group row. The bitmap is then decoded from the cached file, not from the
            // returned string.
            if (result != null && id.equals(viewHolder.imageView.getTag())) {
                Bitmap bitmap = BitmapFactory.decodeFile(imagePath + "/" + id + ".jpg");
                viewHolder.imageView.setImageBitmap(bitmap);
            }
        }
    }
}
