/*
 * Shows the detail of one message and the actions the user may take on it. onCreate reads the
 * message id, receive flag and module item from the launching intent, and then starts ShortUITask.
 * That task fetches the message, its permission map and, for push entries, the module item from
 * MsgManagerWs off the UI thread. onPostExecute turns the permissions into reply, revert and
 * delete flags and calls refreshData, which fills the views and builds the action menu. Module
 * type, name and read flags are shared through static fields of MessageShowList. Back navigation
 * returns either to the module list or to MessageMain, depending on where the screen was opened
 * from.
 */
package com.oa8000.android.ui.message;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.oa8000.android.R;
import com.oa8000.android.dao.MsgManagerWs;
import com.oa8000.android.exception.OaSocketTimeoutException;
import com.oa8000.android.model.AttachFile;
import com.oa8000.android.model.CustomMenuItem;
import com.oa8000.android.model.Info;
import com.oa8000.android.ui.BaseAct;
import com.oa8000.android.ui.common.AttachListView;
import com.oa8000.android.ui.common.FileOperation;
import com.oa8000.android.ui.common.MenuListView;
import com.oa8000.android.util.CommToast;
import com.oa8000.android.util.MsgModuleItemAdapter.MsgModuleItem;
import com.oa8000.android.util.SingleClickSync;
import com.oa8000.android.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息详细信息页面
 */
public class MessageView extends BaseAct implements OnClickListener {

    // 来自哪里
    private int fromWhere;

    /**
     * 来自消息分类列表页面进入详细页面
     */
    public static final int FROM_MSG_SHOW_LIST = 0;

    /**
     * 来自推送消息进入详细页面
     */
    public static final int FROM_PUSH_MESSAGE = 1;

    /**
     * Load task, created and started once in onCreate.
     */
    private ShortUITask task;
    /**
     * Loaded message, set in onPostExecute; it is null until the load finishes, and refreshData
     * reads it without a null check.
     */
    private Info info;
    /**
     * Rendered HTML body built in the background with imgGetter; it stays null for plain-text
     * messages or when the load reported an error.
     */
    private CharSequence htmlContent;

    /**
     * Permission flags filled from the server's rank map; they keep their default false for system
     * messages or when the map is missing, so no reply, revert or delete items appear.
     */
    private boolean replyFlag;
    private boolean revertFlag;
    private boolean delFlag;

    /**
     * Action menu, built only for messages not sent by the system; it stays null otherwise, which
     * is why onClick checks it before dismissing.
     */
    private MenuListView menu;

    /**
     * Module item taken from the intent bundle on list entries; it is passed back to the list, the
     * composer and the history screen so they reopen in the same module.
     */
    private MsgModuleItem item;

    /**
     * Scroll target read by runnable; it starts at 0,0 so the first delayed scroll goes to the
     * top, and the attach button's touch handler moves y to the end of the content.
     */
    private int x = 0;
    private int y = 0;

    /**
     * Replaced with a new Handler each time a delayed scroll is posted.
     */
    private Handler handler;

    /**
     * True when the full header (receivers, cc, bcc, time) is expanded; the toggle button flips
     * it.
     */
    private boolean showFlag;

    private TextView showHiddenBtn;

    private RelativeLayout receivLayout;
    private RelativeLayout ccLayout;
    private RelativeLayout bccLayout;
    private RelativeLayout timeLayout;
    private RelativeLayout imageLayout;
    private RelativeLayout messageAttachId;

    private TextView sendTitle;

    private ScrollView scrollView;

    private RelativeLayout contentLayout;

    /**
     * Last image decoded by imgGetter; each inline image overwrites it.
     */
    private Bitmap bitmap = null;

    /**
     * Cached header image; once decoded, headGetter reuses it instead of downloading again.
     */
    private Bitmap headBitmap = null;
    private TextView tvFirstNavi;
    
    /**
     * Compared with 1 to allow reply and hide bcc, and with 0 when deleting; it stays 0 if the
     * intent carries no bundle.
     */
    public int receiveFlg;
    
    /**
     * Id passed to every MsgManagerWs call; it is null when the intent has no bundle.
     */
    private String msgId;

    private TextView imageView;
    private TextView attachImg;
    private TextView sender;

    /**
     * The whole setup, including the load task, is skipped when the saved state carries a "quit"
     * string.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null || savedInstanceState.getString("quit") == null) {
            setContentView(R.layout.message_view);
            init();
            initNavigation();
            initLoadingView();
            // showHiddenBtn must be found before initView runs, because initView sets its text.
            showHiddenBtn = (TextView) findViewById(R.id.msg_show_hidden_btn);
            // Both branches keep the attachment row visible; only the receiver, cc, bcc and time
            // rows and the sender colour change.
            showHiddenBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFlag = !showFlag;
                    if (showFlag) {
                        sendTitle.setVisibility(View.VISIBLE);
                        receivLayout.setVisibility(View.VISIBLE);
                        ccLayout.setVisibility(View.VISIBLE);
                        bccLayout.setVisibility(View.VISIBLE);
                        timeLayout.setVisibility(View.VISIBLE);
                        showHiddenBtn.setText(R.string.msg_hidden);
                        messageAttachId.setVisibility(View.VISIBLE);
                        sender.setTextColor(getResources().getColor(R.color.sys_font_color5));
                    } else {
                        sendTitle.setVisibility(View.GONE);
                        receivLayout.setVisibility(View.GONE);
                        ccLayout.setVisibility(View.GONE);
                        bccLayout.setVisibility(View.GONE);
                        timeLayout.setVisibility(View.GONE);
                        messageAttachId.setVisibility(View.VISIBLE);
                        showHiddenBtn.setText(R.string.msg_show_detail);
                        sender.setTextColor(getResources().getColor(R.color.sys_font_color303));

                    }
                }
            });
            // Reset before initView so the page always opens in the compact header state.
            showFlag = false;
            initView();
            // The date unit strings in MsgManagerWs are static and filled from resources only if
            // any of the three is still missing.
            if (MsgManagerWs.yearStr == null || MsgManagerWs.monthStr == null || MsgManagerWs.dayStr == null) {
                MsgManagerWs.yearStr = getString(R.string.year);
                MsgManagerWs.monthStr = getString(R.string.month);
                MsgManagerWs.dayStr = getString(R.string.day);
            }
            // init has already set msgId, receiveFlg and fromWhere, which the task reads in the
            // background.
            task = new ShortUITask();
            task.execute();
        }
    }

    /**
     * Copies the intent values into fields; fromWhere defaults to the list entry when the extra is
     * absent. For list entries the module fields of MessageShowList are copied from the item here,
     * while push entries get them from the server in ShortUITask.
     */
    private void init() {
        Intent intent = getIntent();
        Bundle b = intent.getBundleExtra("bundle");
        if (b != null) {
            msgId = b.getString("msgId");
            receiveFlg = b.getInt("receiveFlg");
        }
        fromWhere = intent.getIntExtra("fromWhere", FROM_MSG_SHOW_LIST);
        if (fromWhere != FROM_PUSH_MESSAGE) {
            item = (MsgModuleItem) b.getSerializable("MsgModuleItem");
            if (item != null) {
                // MSG_MODULE_TYPE decides later in refreshData whether the image row is shown
                // (value 5).
                MessageShowList.MSG_MODULE_TYPE = Integer.valueOf(item.getModuleType());
                MessageShowList.MSG_MODULE_NAME = item.getModuleName();
                MessageShowList.isReadSendFlag = item.isReadSendFlag();
                MessageShowList.isReadReceiveFlag = item.isReadReceiveFlag();
            }
        }
    }

    /**
     * Back, back layout, desktop and home clicks all go to this activity's onClick, which routes
     * by view id; the second navigation title is only filled in refreshData.
     */
    private void initNavigation() {
        initFooterView();
        tvFirstNavi = (TextView) findViewById(R.id.tv_navigation_second);
        backLayout.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        ImageView desk = (ImageView) findViewById(R.id.desktop);
        desk.setVisibility(View.VISIBLE);
        desk.setOnClickListener(this);

        TextView btnHome = (TextView) findViewById(R.id.btn_nv_home);
        btnHome.setOnClickListener(this);

        oaBtn.setVisibility(View.VISIBLE);
        footerRightImge.setVisibility(View.VISIBLE);
    }


    /**
     * Caches the header views used by the toggle and applies the current showFlag; it uses
     * showHiddenBtn, so it must run after that button is assigned.
     */
    private void initView() {
        scrollView = (ScrollView) findViewById(R.id.message_view_scroll_view);
        contentLayout = (RelativeLayout) findViewById(R.id.message_view_content_Layout);
        receivLayout = (RelativeLayout) findViewById(R.id.lativeLayout2);
        ccLayout = (RelativeLayout) findViewById(R.id.lativeLayout3);
        bccLayout = (RelativeLayout) findViewById(R.id.lativeLayout4);
        timeLayout = (RelativeLayout) findViewById(R.id.lativeLayout5);
        sendTitle = (TextView) findViewById(R.id.view_receiver1);
        attachImg = (TextView) findViewById(R.id.message_view_attach_btn);
        messageAttachId = (RelativeLayout) findViewById(R.id.message_attach_id);
        sender = (TextView) findViewById(R.id.message_view_sender);
        if (showFlag) {
            sendTitle.setVisibility(View.VISIBLE);
            receivLayout.setVisibility(View.VISIBLE);
            ccLayout.setVisibility(View.VISIBLE);
            bccLayout.setVisibility(View.VISIBLE);
            timeLayout.setVisibility(View.VISIBLE);
            showHiddenBtn.setText(R.string.msg_hidden);
            messageAttachId.setVisibility(View.VISIBLE);
            sender.setTextColor(getResources().getColor(R.color.sys_font_color5));
        } else {
            sendTitle.setVisibility(View.GONE);
            receivLayout.setVisibility(View.GONE);
            ccLayout.setVisibility(View.GONE);
            bccLayout.setVisibility(View.GONE);
            timeLayout.setVisibility(View.GONE);
            messageAttachId.setVisibility(View.VISIBLE);
            showHiddenBtn.setText(R.string.msg_show_detail);
            sender.setTextColor(getResources().getColor(R.color.sys_font_color303));
        }
    }


    /**
     * Fills every view from info; it is called after a successful load and again from refresh, so
     * info must already be set.
     */
    private void refreshData() {
        tvFirstNavi.setText(getString(R.string.msg_view) + MessageShowList.MSG_MODULE_NAME);
        TextView msgTitle = (TextView) findViewById(R.id.message_view_title);
        msgTitle.setText(info.getTitle());
        TextView sender = (TextView) findViewById(R.id.message_view_sender);
        sender.setText(info.getSender());
        TextView attachMentNum = (TextView) findViewById(R.id.message_view_attach_num);


        // The count badge shows the attachment count and is hidden when the list is empty; the
        // attach button itself follows hasAttach separately.
        if (info.getAttachments().size() > 0) {
            attachMentNum.setVisibility(View.VISIBLE);
            attachMentNum.setText(info.getAttachments().size() + "");
        } else {
            attachMentNum.setVisibility(View.GONE);
        }
        if (info.hasAttach()) {
            attachImg.setVisibility(View.VISIBLE);
            attachImg.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    x = 0;
                    // Uses the measured content height minus the scroll view height as the target.
                    // The scroll runs 200 ms later, and returning false lets the touch continue to
                    // the view's other handlers.
                    y = contentLayout.getMeasuredHeight() - scrollView.getHeight();
                    handler = new Handler();
                    handler.postDelayed(runnable, 200);
                    return false;
                }
            });
        } else {
            attachImg.setVisibility(View.GONE);
        }
        // 收件人要把所有值都扩展带";{空格}"分隔。
        TextView receiver = (TextView) findViewById(R.id.message_view_receiver);
        // Example: "Ann;Bob" becomes "Ann; Bob", so long receiver lists can wrap at the
        // separators.
        String s = info.getReceiver().replaceAll(";", "; ");
        receiver.setText(s);

     
        TextView cc = (TextView) findViewById(R.id.message_view_cc);
        // The cc row is hidden when cc is null or only whitespace.
        if (info.getCc() != null && !"".equals(info.getCc().trim())) {
            cc.setText(info.getCc());
        } else {
            ccLayout.setVisibility(View.GONE);
        }

        TextView bcc = (TextView) findViewById(R.id.message_view_bcc);
        // The bcc row appears only when receiveFlg is not 1 and bcc is non-blank.
        if (receiveFlg != 1 && (info.getBcc() != null && !"".equals(info.getBcc().trim()))) {
            bcc.setText(info.getBcc());
        } else {
            bccLayout.setVisibility(View.GONE);
        }

        TextView sendTime = (TextView) findViewById(R.id.message_view_time);
        sendTime.setText(info.getDate() + " " + info.getTime());
        // Module type 5 shows an image row; headGetter fetches the image while the HTML is parsed,
        // and tapping it opens MessageImageView with the same URL.
        if (MessageShowList.MSG_MODULE_TYPE == 5) {
            imageLayout = (RelativeLayout) findViewById(R.id.message_view_img_Layout);
            imageLayout.setVisibility(View.VISIBLE);
            imageView = (TextView) findViewById(R.id.message_view_img);
            String sss = "<img src='" + info.getImgUrl() + "'>";
            imageView.setText(Html.fromHtml(sss, headGetter, null));
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(MessageView.this, MessageImageView.class);
                    intent.putExtra("url", info.getImgUrl());
                    startActivity(intent);
                }
            });
        }
        TextView content = (TextView) findViewById(R.id.message_view_content);
        // HTML content was rendered with imgGetter by the load task, so inline images are
        // downloaded off the UI thread.
        if (info.isHtmlFlag()) {
            content.setText(htmlContent);
        } else {
            // Plain-text messages use the raw content without HTML parsing.
            content.setText(info.getContent());
        }

        // The attachments are copied into a new ArrayList for AttachListView; a null list gives an
        // empty one.
        List<AttachFile> list = info.getAttachments();
        ArrayList<AttachFile> list2 = new ArrayList<AttachFile>();
        if (list != null) {
            list2.addAll(list);
        }
        AttachListView attach = new AttachListView(this, list2, false, true);
        // Downloads are filed under "Message" and the message id.
        attach.setDownloadPathData("Message", info.getId());

        // 如果是系统消息不显示菜单按钮。
        if (!info.isSystemSend()) {
            // Menu items use string resource ids as their ids, which onClick switches on. History
            // is always first, followed by reply and reply all, revert and delete as the flags
            // allow.
            List<CustomMenuItem> menuItemList = new ArrayList<CustomMenuItem>();
            CustomMenuItem item = new CustomMenuItem(R.string.msg_history, getString(R.string.msg_history));
            menuItemList.add(item);
            if (replyFlag) {
                CustomMenuItem item1 = new CustomMenuItem(R.string.msg_reply, getString(R.string.msg_reply));
                menuItemList.add(item1);
                CustomMenuItem item2 = new CustomMenuItem(R.string.msg_replyall, getString(R.string.msg_replyall));
                menuItemList.add(item2);
            }
            // Revert is offered only for non-HTML messages, even when the server allows it.
            if (revertFlag && !info.isHtmlFlag()) {
                CustomMenuItem item1 = new CustomMenuItem(R.string.msg_revert, getString(R.string.msg_revert));
                menuItemList.add(item1);
            }
            if (delFlag) {
                CustomMenuItem item1 = new CustomMenuItem(R.string.delete, getString(R.string.delete));
                menuItemList.add(item1);
            }
            menu = new MenuListView(menuItemList, this, this);
        } else {
            // System messages get no menu, so the button that would open it is hidden.
            oaBtn.setVisibility(View.GONE);
        }
        // The scroll is delayed 200 ms so it runs after the new content has been laid out.
        handler = new Handler();
        handler.postDelayed(runnable, 200);
    }

    /**
     * Each call opens a fresh stream from the URL, so a bounds pass followed by a decode pass
     * downloads the image twice. The stream is closed even when decoding throws.
     */
    private Bitmap decodeUrl(URL url, BitmapFactory.Options opts) throws IOException {
        InputStream in = url.openStream();
        try {
            return BitmapFactory.decodeStream(in, null, opts);
        } finally {
            in.close();
        }
    }

    /**
     * Called by Html.fromHtml inside ShortUITask, so these downloads run off the UI thread. Any
     * failure returns null for that image.
     */
    private Html.ImageGetter imgGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            Drawable drawable = null;
            URL url;
            try {
                url = new URL(source);
                BitmapFactory.Options o = new BitmapFactory.Options();
                o.inJustDecodeBounds = true;
                // With inJustDecodeBounds only outWidth and outHeight are filled, and no pixel
                // data is kept.
                decodeUrl(url, o);
                // Find the correct scale value. It should be the power of 2.
                final int REQUIRED_SIZE = 400;
                int width_tmp = o.outWidth, height_tmp = o.outHeight;
                int scale = 1;
                // Doubles scale until a further halving would put either side under 400. Example:
                // 1700x1000 gives 850x500 at scale 2; the next halving would give 425x250, and 250
                // is under 400, so scale stays 2.
                while (true) {
                    if (width_tmp / scale / 2 < REQUIRED_SIZE || height_tmp / scale / 2 < REQUIRED_SIZE) {
                        break;
                    }
                    scale *= 2;
                }

                // Decode with inSampleSize
                BitmapFactory.Options o2 = new BitmapFactory.Options();
                o2.inSampleSize = scale;
                bitmap = decodeUrl(url, o2);
                // Wrapping the bitmap in an ImageView is how the code obtains a Drawable for it.
                ImageView iv = new ImageView(getApplicationContext());
                iv.setImageBitmap(bitmap);
                drawable = iv.getDrawable();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            // Images wider than the screen width minus 20 are shrunk to that width with the aspect
            // ratio kept. Example: a 720 px screen gives 700, so 850x500 becomes 700x411 after
            // integer division.
            int screenWidth = Util.getActiveWidth(MessageView.this, true);
            int drawWidth;
            int drawHeight;
            if (drawable.getIntrinsicWidth() > screenWidth - 20) {
                drawWidth = screenWidth - 20;
                drawHeight = (drawable.getIntrinsicHeight() * (screenWidth - 20)) / drawable.getIntrinsicWidth();
            } else {
                drawWidth = drawable.getIntrinsicWidth();
                drawHeight = drawable.getIntrinsicHeight();
            }
            drawable.setBounds(0, 0, drawWidth, drawHeight);
            return drawable;
        }
    };

    /**
     * Same sizing as imgGetter, but the decoded bitmap is kept in headBitmap, so only the first
     * call downloads.
     */
    private Html.ImageGetter headGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            Drawable drawable;
            URL url;
            try {
                drawable = null;
                url = new URL(source);
                if (headBitmap == null) {
                    BitmapFactory.Options o = new BitmapFactory.Options();
                    o.inJustDecodeBounds = true;
                    decodeUrl(url, o);
                    // Find the correct scale value. It should be the power of 2.
                    final int REQUIRED_SIZE = 400;
                    int width_tmp = o.outWidth, height_tmp = o.outHeight;
                    int scale = 1;
                    while (true) {
                        if (width_tmp / scale / 2 < REQUIRED_SIZE || height_tmp / scale / 2 < REQUIRED_SIZE) {
                            break;
                        }
                        scale *= 2;
                    }

                    // Decode with inSampleSize
                    BitmapFactory.Options o2 = new BitmapFactory.Options();
                    o2.inSampleSize = scale;
                    headBitmap = decodeUrl(url, o2);
                }
                ImageView iv = new ImageView(getApplicationContext());
                iv.setImageBitmap(headBitmap);
                drawable = iv.getDrawable();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            int screenWidth = Util.getActiveWidth(MessageView.this, true);
            int drawWidth;
            int drawHeight;
            if (drawable.getIntrinsicWidth() > screenWidth - 20) {
                drawWidth = screenWidth - 20;
                drawHeight = (drawable.getIntrinsicHeight() * (screenWidth - 20)) / drawable.getIntrinsicWidth();
            } else {
                drawWidth = drawable.getIntrinsicWidth();
                drawHeight = drawable.getIntrinsicHeight();
            }
            drawable.setBounds(0, 0, drawWidth, drawHeight);
            return drawable;
        }
    };

    /**
     * Returns null after a timeout has been reported and an empty map when the server gives no
     * message; onPostExecute treats both as failure and leaves the screen.
     */
    private class ShortUITask extends AsyncTask<String, String, HashMap<String, Object>> {
        @Override
        protected HashMap<String, Object> doInBackground(String... params) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            Info info;
            try {
                info = MsgManagerWs.getMsgInfo(msgId, false);
                if (info == null) {
                    return map;
                }
            } catch (OaSocketTimeoutException e) {
                alertTimeout(e);
                return null;
            }

            map.put("info", info);
            // The HTML body is rendered here, where image downloads are allowed, and only when the
            // message is HTML and has no error.
            if (!info.isErrorFlag() && info.isHtmlFlag()) {
                map.put("htmlContent", Html.fromHtml(info.getContent(), imgGetter, null));
            }
            // 获取当前消息的可用功能：是否可以回复，是否可以撤回，是否可以删除。
            try {
                // The rank map holds booleans under "REPLY", "REVERT" and "DEL", which
                // onPostExecute reads.
                map.put("msgRank", MsgManagerWs.getMsgInfoRank(receiveFlg, info.getType()));
            } catch (OaSocketTimeoutException e) {
                alertTimeout(e);
                return null;
            }
            // Push entries carry no module item, so module name, type and read flags are set from
            // the fetched message and module. This item is used only for those static fields.
            if (fromWhere == FROM_PUSH_MESSAGE) {
                MsgModuleItem item;
                try {
                    item = MsgManagerWs.getMsgModuleItem(info.getType());
                } catch (OaSocketTimeoutException e) {
                    alertTimeout(e);
                    return null;
                }
                MessageShowList.MSG_MODULE_NAME = info.getModuleName();
                MessageShowList.MSG_MODULE_TYPE = info.getType();
                MessageShowList.isReadReceiveFlag = item.isReadReceiveFlag();
                MessageShowList.isReadSendFlag = item.isReadSendFlag();
            }
            return map;
        }

        @Override
        protected void onPostExecute(HashMap<String, Object> result) {
            super.onPostExecute(result);
            info = result == null ? null : (Info) result.get("info");
            if (info == null) {
                mRlLoading.setVisibility(View.GONE);
                doBack();
            } else if (info.isErrorFlag()) {
                CommToast.show(MessageView.this, info.getErrorMsg());
                mRlLoading.setVisibility(View.GONE);
            } else {
                Map<String, Boolean> msgRank = (Map<String, Boolean>) result.get("msgRank");
                // 系统消息不设置操作权限
                if (info != null && !info.isSystemSend() && msgRank != null) {
                    // 是不是可以回复(在接收消息中)
                    replyFlag = msgRank.get("REPLY") && receiveFlg == 1;
                    // 是不是可以撤回
                    revertFlag = msgRank.get("REVERT");
                    // 是不是可以删除
                    delFlag = msgRank.get("DEL");
                }
                // htmlContent must be set before refreshData, which reads it for HTML messages.
                mRlLoading.setVisibility(View.GONE);
                htmlContent = (CharSequence) result.get("htmlContent");
                refreshData();
                SingleClickSync.clickUnlock(MessageView.this);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.message_view, menu);
        return true;
    }

    /**
     * Redraws from the already loaded message without fetching it again.
     */
    @Override
    protected void refresh() {
        super.refresh();
        refreshData();
    }

    /**
     * Stops any attachment audio first. Push entries return to MessageMain; list entries reopen
     * MessageShowList with the same receive flag and module item. This activity finishes in both
     * cases.
     */
    @Override
    protected void doBack() {
        executeStop();
        if (fromWhere == FROM_PUSH_MESSAGE) {
            Intent intent = new Intent(this, MessageMain.class);
            startActivity(intent);
            finish();
        } else {
            Bundle b = new Bundle();
            b.putInt("receiveFlg", receiveFlg);
            b.putSerializable("MsgModuleItem", item);
            Intent intent = new Intent(this, MessageShowList.class);
            intent.putExtra("bundle", b);
            startActivity(intent);
            finish();
        }
        super.doBack();
    }

    /**
     * Back key goes through doBack so playback is stopped and the right screen is reopened.
     */
    @Override
    public void onBackPressed() {
        doBack();
    }

    /**
     * The second argument is true only when receiveFlg is 0. A timeout gives null and shows the
     * failure view; any non-null result counts as success and leaves the page.
     */
    private class DeleteMsgTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            String s;
            try {
                s = MsgManagerWs.deleteMsg(msgId, receiveFlg == 0);
            } catch (OaSocketTimeoutException e) {
                alertTimeout(e);
                return null;
            }
            return s;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result == null) {
            	setLoadFailView();
                SingleClickSync.clickUnlock(MessageView.this);
            } else {
                SingleClickSync.clickUnlock(MessageView.this);
                doBack();
            }
        }
    }

    /**
     * Fast repeated clicks are ignored. Ids are either menu string resource ids or view ids.
     * Operation 0, 1 and 2 ask MessageCreateAct for reply, reply all and revert, and the static
     * fromWhere is set to 2 before each start; every navigation finishes this screen.
     */
    @Override
    public void onClick(View v) {
        if (!SingleClickSync.isFastDoubleClick()) {
            if (menu != null && menu.isShowing()) {
                menu.dismiss();
            }
            switch (v.getId()) {
                case R.string.msg_reply:
                    Bundle b = new Bundle();
                    b.putString("msgId", info.getId());
                    b.putInt("receiveFlg", receiveFlg);
                    b.putSerializable("MsgModuleItem", item);
                    b.putInt("operation", 0);
                    Intent intent = new Intent(this, MessageCreateAct.class);
                    MessageCreateAct.fromWhere = 2;
                    intent.putExtra("bundle", b);
                    startActivity(intent);
                    finish();
                    break;
                case R.string.msg_replyall:
                    Bundle b2 = new Bundle();
                    b2.putString("msgId", info.getId());
                    b2.putInt("receiveFlg", receiveFlg);
                    b2.putSerializable("MsgModuleItem", item);
                    b2.putInt("operation", 1);
                    Intent intent2 = new Intent(this, MessageCreateAct.class);
                    MessageCreateAct.fromWhere = 2;
                    intent2.putExtra("bundle", b2);
                    startActivity(intent2);
                    finish();
                    break;
                case R.string.msg_revert:
                    Bundle b3 = new Bundle();
                    b3.putString("msgId", info.getId());
                    b3.putInt("receiveFlg", receiveFlg);
                    b3.putSerializable("MsgModuleItem", item);
                    b3.putInt("operation", 2);
                    Intent intent3 = new Intent(this, MessageCreateAct.class);
                    MessageCreateAct.fromWhere = 2;
                    intent3.putExtra("bundle", b3);
                    startActivity(intent3);
                    finish();
                    break;
                case R.string.msg_history:
                    Intent intent4 = new Intent(this, MessageViewHistory.class);
                    Bundle b4 = new Bundle();
                    b4.putString("msgId", info.getId());
                    b4.putInt("receiveFlg", receiveFlg);
                    b4.putSerializable("MsgModuleItem", item);
                    intent4.putExtra("bundle", b4);
                    startActivity(intent4);
                    finish();
                    break;
                case R.string.delete:
                    // Item 0 is "yes", so only that choice starts the delete.
                    String[] s = {getString(R.string.yes), getString(R.string.no)};
                    new AlertDialog.Builder(this).setTitle(R.string.delete_remind).setItems(s, new DialogInterface
                            .OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                new DeleteMsgTask().execute();
                            }
                        }
                    }).show();
                    break;

                case R.id.footer_left_layout:
                case R.id.footer_left:
                    doBack();
                    break;

                case R.id.btn_nv_home:
                    backHome();
                    break;

                case R.id.desktop:
                    backHome();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Home, incoming call and lock all stop attachment playback the same way.
     */
    @Override
    public void onHomePressed() {
        executeStop();
    }

    @Override
    public void onTellPhoneCallIn() {
        executeStop();
    }

    @Override
    public void onLockPressed() {
        executeStop();
    }

    /**
     * Stops the shared player only when it is playing and playState is set, and then clears
     * playState. The animation on the last played image is stopped in every case.
     */
    private void executeStop() {
        if (FileOperation.mediaPlayer != null && FileOperation.mediaPlayer.isPlaying() && FileOperation.playState) {
            FileOperation.mediaPlayer.stop();
            FileOperation.playState = false;
        }
        FileOperation.stopAnimation(FileOperation.getLastPlayImageView());
    }

    /**
     * Scrolls to the current x and y when the delayed post runs.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            scrollView.scrollTo(x, y);
        }
    };
}
