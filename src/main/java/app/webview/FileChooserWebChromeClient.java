/*
 * Connects a WebView to the hosting Activity for full-screen video, file upload, runtime
 * permissions, JavaScript dialogs, popup windows and console logging. Full-screen video is shown
 * by wrapping the page's custom view in a touch-absorbing black container added to the window's
 * decor view, and removed again when WebView or the video player asks. A file upload stores the
 * WebView callback, checks storage and camera permissions, then either starts a chooser with extra
 * capture intents or requests the permissions and parks a handler in a static field until the
 * result arrives. Chooser and capture activities use request code 2, and permission requests
 * always use code 303.
 */
package app.webview;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.VideoView;

import androidx.core.content.FileProvider;

import listener.ChromeEventListener;
import requester.PermissionRequester;
import checker.PermissionChecker;

import com.syrorex.lib.ui.control.webview.SwingWebView;
import com.syrorex.webview.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The WebChromeClient サブクラス。   
 * <p>
 * {@link WebView}  でカメラやファイルアップロードを利用可能にするためのサブクラス。  </p> 
 * [ファイルアップロードを利用可能にする] <br>
 * 　   => ファイルアップロード用のファイル選択画面を表示する機能を追加します。
 * <p>
 * また、HTML内にあるビデオをフルスクリーンでの表示可能にします。  
 * </p>
 * 位置情報のパーミッションがない場合はリクエストし、許可されている場合はジオロケーションを許可します。
 */
public class FileChooserWebChromeClient extends WebChromeClient
            implements MediaPlayer.OnPreparedListener,MediaPlayer.OnCompletionListener,MediaPlayer.OnErrorListener {

	
	/**
	 * Activity whose window receives the full-screen container and flags, and which creates the
	 * capture file URIs.
	 */
	public Activity activity;

	public ValueCallback<Uri> uploadMessage;
	/**
	 * Pending upload callback from onShowFileChooser; it is answered with null and cleared before
	 * being replaced or when launching the chooser fails.
	 */
	public ValueCallback<Uri[]> uploadMessageArray;

	/**
	 * Supplies the current WebView, the Activity for startActivityForResult, the source Activity
	 * for popups and the slots for capture URIs.
	 */
	public BrowserHost host;

	//callback
	public ChromeEventListener chromeClientListener;
	/**
	 * When set, it must also be a FullscreenController, because show and hide cast it to one to
	 * toggle full-screen mode.
	 */
	public CustomViewListener customViewListener;

    /**
     * コンストラクタ    
     * 
     * @param activity        the Activity
     * @param host			WebBrowserが収納されている {@link BrowserHost}を実装したクラスのインスタンス
     */
    public FileChooserWebChromeClient(Activity activity, BrowserHost host, ChromeEventListener listener) {
    	// Stores the given Activity, which can differ from the host's own Activity.
    	this.activity = activity;
    	this.host = host;
    	this.chromeClientListener = listener;
    }
    
    /**
     * コンストラクタ    
     * 
     * @param host			WebBrowserが収納されている {@link BrowserHost}を実装したクラスのインスタンス
     */
    public FileChooserWebChromeClient(BrowserHost host, ChromeEventListener listener) {
    	// Takes the Activity from the host, so host must not be null here.
    	this.activity = host.getActivity();
    	this.host = host;
    	this.chromeClientListener = listener;
    }


    //******************************************************************
    // Custom View(Fullscreen Video View) 
    //******************************************************************

    /**
     * フルスクリーンチェック 
     */
    public boolean customViewShowing;

    /**
     * Marker type with no methods; only its FullscreenController cast is used.
     */
    public static interface CustomViewListener{
    	
    }

	/**
	 * フルスクリーン動画映像を表示するViewコンテナ 
	 */
    public FrameLayout customView;
    
    /**
     * One shared instance fills the parent, used both to place the custom view in the container
     * and the container in the decor view.
     */
    public static final FrameLayout.LayoutParams fullScreenLayoutParams = new FrameLayout.LayoutParams (
    		ViewGroup.LayoutParams.MATCH_PARENT, 
    		ViewGroup.LayoutParams.MATCH_PARENT);
    
    /**
     * カスタムViewを保持するための特殊なFrameLayout　　
     */
    public static class TouchBlockingFrameLayout extends FrameLayout {
        /**
         * Black backing so that page content does not show around a letterboxed video.
         */
        public TouchBlockingFrameLayout(Context context) {
            super(context);
            setBackgroundColor(context.getResources().getColor(android.R.color.black));
        }

        /**
         * Consumes every touch, including those that miss the video, so none fall through to the
         * WebView behind the container.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Prevent touches from hitting the WebView underneath.
            return true;
        }
    }

    // フルスクリーン画面用のコンテナ
    public TouchBlockingFrameLayout customViewContainer;

    @Override
    public Bitmap getDefaultVideoPoster() {
    	return super.getDefaultVideoPoster();
    }

    @Override
    public View getVideoLoadingProgressView() {
    	return super.getVideoLoadingProgressView();
    }


    /**
     * カスタムビュー（フルスクリーン動画）を非表示にします。 
     */
    @Override
    public void onHideCustomView() {
    	// Fetched before the showing check because focus is cleared on every hide, which requires
    	// a current WebView.
    	final WebView curWebView = host.getCurrentWebView();
    	
	    // Tear-down runs only when a custom view is showing, so a second call, for example from
	    // onCompletion after WebView already hid it, only resets window flags.
	    if (customViewShowing) {
            ((FrameLayout) activity.getWindow().getDecorView()).removeView(customViewContainer);
            // The container is dropped so that the next onShowCustomView builds a fresh one.
            customViewContainer = null;
            // The callback is told the view is hidden only when its class name lacks ".chromium.";
            // otherwise the callback is just released.
            if (customViewCallback != null && !customViewCallback.getClass().getName().contains(".chromium.")) {
            	customViewCallback.onCustomViewHidden();
            }
            customViewShowing = false;
            customView = null;
            customViewCallback = null;

	        // Turns full-screen mode off on the controller, matching the setFullscreen(true) in
	        // onShowCustomView.
	        if (customViewListener != null) {
	        	((FullscreenController)customViewListener).setFullscreen(false);
	        }
	    }

        // Clears focus so the WebView does not keep focus left over from the removed video view.
        curWebView.clearFocus();
        super.onHideCustomView();

	    // Removes the window full-screen flag added on show; both branches below clear it again.
	    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

	    final int systemUiVisibility;
	    // API 30 and up reverses the setDecorFitsSystemWindows(true) applied in onShowCustomView.
	    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
	    	activity.getWindow().setDecorFitsSystemWindows(false);

            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	        // Light status bar plus stable layout on API 30 and up, and stable layout alone on
	        // older versions; either replaces the immersive flags set on show.
	        systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
			        |  View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

        }else {
	        systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Applied after the branch so that both versions overwrite every flag set by
        // onShowCustomView.
        activity.getWindow().getDecorView().setSystemUiVisibility(systemUiVisibility);
    }


    /**
     * カスタムビュー用に呼び出されます。
     * <p>
     *  フルスクリーンのHTML5動画を表示するときに呼び出されます。
     * </p>
     * ビューをフルスクリーンのコンテナに配置します。
     */
    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
    	
    	// May be null; it is only used, after a null check, for the JavaScript video-end hook.
    	final SwingWebView curWebView = host.getCurrentWebView();
	    // Added before the type check, so a view that is not a FrameLayout only gets this flag and
	    // nothing is shown.
	    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Only a FrameLayout is handled, because it is stored as customView and its focused child
        // is checked for the video view type.
        if (view instanceof FrameLayout) {
            // フォーカスされている子ビュー（VideoViewかどうかを確認する）
            final View focView = ((FrameLayout) view).getFocusedChild();

            // State is recorded before the views are attached so onHideCustomView can find and
            // remove them.
            customViewShowing = true;
            customView = (FrameLayout) view;  // ← viewは、ViewGroup（FrameLayout）です
            customViewCallback = callback;
            
            FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
            // A new container per show; onHideCustomView removes it from the decor view by
            // reference.
            customViewContainer = new TouchBlockingFrameLayout(activity);

            // The page's view goes into the container first, then the container onto the decor
            // view, so it covers the whole window above the Activity content.
            customViewContainer.addView(customView, fullScreenLayoutParams);
            decor.addView(customViewContainer, fullScreenLayoutParams);

    	    // A native VideoView reports preparation, completion and errors to this class;
    	    // completion and unhandled errors end full-screen mode.
    	    if (focView instanceof VideoView) {
	            VideoView videoView = (VideoView)focView;
	            // The same object serves as all three MediaPlayer listeners.
	            videoView.setOnPreparedListener(this);
	            videoView.setOnCompletionListener(this);
	            videoView.setOnErrorListener(this);

            }else if (curWebView != null && curWebView.getSettings().getJavaScriptEnabled() 
        			&& focView instanceof SurfaceView){
        	    //Javascript
                String js = "javascript:" +
	                  "var _ytrp_html5_video_last;" +
	                  "var _ytrp_html5_video = document.getElementsByTagName('video')[0];" +
	                  "if (_ytrp_html5_video != undefined && _ytrp_html5_video != _ytrp_html5_video_last) {" +
	                  "_ytrp_html5_video_last = _ytrp_html5_video;" +
	                  "function _ytrp_html5_video_ended() {" +
	                        "_VideoEnabledWebView.notifyVideoEnd();" +
	                  "}" +
		                "_ytrp_html5_video.addEventListener('ended', _ytrp_html5_video_ended);" +
                  "}";
                // For a SurfaceView with JavaScript enabled, the script adds an 'ended' listener
                // to the page's first video element that calls notifyVideoEnd on
                // _VideoEnabledWebView; the _last variable stops the listener being added twice to
                // the same element.
                curWebView.loadUrl(js);
            }
        
            // Tells the controller, which must be a FullscreenController, that full-screen mode is
            // on.
            if (customViewListener != null) {
        	    ((FullscreenController)customViewListener).setFullscreen(true);
            }
        
		    // On API 30 and up the window again fits system windows while the video is showing.
		    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
	            activity.getWindow().setDecorFitsSystemWindows(true);
		    }
		
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
            // Immersive flags hide the status and navigation bars; onHideCustomView later replaces
            // them with stable-layout flags.
            activity.getWindow().getDecorView().setSystemUiVisibility(
		            View.SYSTEM_UI_FLAG_IMMERSIVE
		                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
		                    | View.SYSTEM_UI_FLAG_FULLSCREEN
		                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }
    
	@Override
	public void onShowCustomView(View view, int requestedOrientation, WebChromeClient.CustomViewCallback callback) {
    	// The requested orientation is ignored; the view is handled exactly as in the two-argument
    	// version.
    	onShowCustomView(view, callback);
	}

    /**
     * Set in onShowCustomView and cleared in onHideCustomView, so it is non-null only while a
     * custom view is shown.
     */
    public CustomViewCallback customViewCallback;

    /**
     * ビデオの再生準備が完了したときに呼び出される。
     * 
     * @param mediaPlayer {@link MediaPlayer}
     */
	@Override
    public void onPrepared(MediaPlayer mediaPlayer) {
    }


	/**
	 * ビデオの再生が完了したときに呼び出される。
	 * @param mediaPlayer {@link MediaPlayer}
	 * 
	 */
	@Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // End of playback in a native VideoView closes full-screen mode the same way as a hide
        // request from WebView.
        onHideCustomView();
    }
   
    
    /**
     * ビデオの再生に失敗したときに呼び出される。
     * 
     * @param mp      {@link MediaPlayer}  
     * @param what     エラーの種類 
     * @param extra  エラーの詳細コード 
     */
	@Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning false makes MediaPlayer call onCompletion, so a playback error also closes
		// full-screen mode.
		return false;
    }

    
    //**********************************************************************************************
	// パーミッション許可のコールバックイベント処理   
	//**********************************************************************************************

	/**
	 * permissionResultCallback用のハンドラ変数
	 */
	public static FileChooserCallback permissionResultCallback;
	
    /**
     * Handler for the outcome of a permission request; onShowFileChooser stores one in
     * permissionResultCallback when storage or camera permissions are missing.
     */
    public interface FileChooserCallback{
    	
    	/**
    	 * パーミッションリクエスト（requestPermissionsの呼び出し）のコールバックメソッドです。
    	 *<p>
    	 * パーミッションをリクエスト要求後の結果を取得します。結果は、grantedResultsで受け取ります。    
    	 * </p>
    	 * @param requestCode   パーミッションリクエストの識別コード 
    	 * @param permissions   パーミッションの配列 
    	 * @param grantResults  Permissionsに対応した許可結果の配列   
    	 */
    	void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    }
    
    /**
	 * パーミッションの状態を確認します
	 *
	 * @param  context　Context
	 * @param  permissions　Permission名の配列
	 * @return　パーミッション許可されているかを返します
	 */
	public boolean hasPermissions(Context context, String... permissions) {
	    // A null context or null array skips the check and counts as granted, as does an empty
	    // array.
	    if (context != null && permissions != null) {
	        for (String permission : permissions) {
	            if (PermissionChecker.checkPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
	                return false;
	            }
	        }
	    }
	    // Reached only when no permission was found denied; the first denial returns false at
	    // once.
	    return true;
	}
    
	//パーミッションリクエスト中のデータ
	public static Object pendingPermissionData;
	
    //******************************************************************
    // File Or Media Choose
    //******************************************************************

    public final Uri createImageUri() {
        // Timestamp to the second, so the name is "img_" + yyyyMMdd_HHmmss + "_.jpeg"; two calls
        // in the same second give the same file name.
        String fecha = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imgName = "img_"+fecha+"_"+".jpeg";
        // Both images and videos go into the public Pictures directory.
        File storageDir = Environment.getExternalStoragePublicDirectory (Environment.DIRECTORY_PICTURES);
        File file = new File(storageDir, imgName);
        // The authority is the package name plus ".fileprovider"; FileProvider throws if no
        // provider with that authority covers this path, which launchFileChooser catches.
        return FileProvider.getUriForFile(
                  activity, activity.getPackageName() + ".fileprovider", file);
    }
    
    public final Uri createVideoUri() {
        String fecha = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imgName = "video_"+fecha+"_"+".mp4";
        File storageDir = Environment.getExternalStoragePublicDirectory (Environment.DIRECTORY_PICTURES);
        File file = new File(storageDir, imgName);
        return FileProvider.getUriForFile(
                  activity, activity.getPackageName() + ".fileprovider", file);
    }
    

	//***********************************************
	//ファイル選択画面の起動
	//***********************************************
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public final void launchFileChooser(final boolean capture, final boolean multiple, final String acceptType, final String[] acceptTypes) {

        // The image capture intent is built first because both branches below use it: as an extra
        // choice or as the only activity started.
        Intent intentCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Both capture URIs are cleared first, so a failure creating one does not leave an earlier
        // URI in the host.
        host.setCameraImageUri(null);
        host.setVideoCaptureImageUri(null);
        try {
            // The host keeps each capture URI so the result of request 2 can find where the camera
            // wrote its file.
            Uri imgPath = createImageUri();
            host.setCameraImageUri(imgPath);
            intentCapture.putExtra(MediaStore.EXTRA_OUTPUT, imgPath);

            Intent intentVideoCapture = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            Uri videoPath = createVideoUri();
            host.setVideoCaptureImageUri(videoPath);
            intentVideoCapture.putExtra(MediaStore.EXTRA_OUTPUT, videoPath);

            // Without capture, a chooser is shown; with capture, the camera is opened directly and
            // video capture is not offered.
            if (!capture) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                // A null acceptType signals that the accept-types array should pick the intent;
                // onShowFileChooser sets null when the first entry is not blank or there are
                // several entries.
                if (acceptType == null && acceptTypes != null && acceptTypes.length > 0) {
                    // Several types: only the first entry decides whether to pick from media,
                    // treat it as an image extension, or get content.
                    if (acceptTypes.length > 1) {
						// A MIME entry such as "image/png" with a second "image/jpeg" switches to
						// ACTION_PICK with type "image/png,image/jpeg".
						if (acceptTypes[0].indexOf("image/") >= 0 ||
								acceptTypes[0].indexOf("video/") >= 0) {
							// Replaces the ACTION_GET_CONTENT intent created above.
							intent = new Intent(Intent.ACTION_PICK);
							StringBuilder sb = new StringBuilder();
							if (0 < acceptTypes.length) {
								sb.append(acceptTypes[0]);
								for (int i = 1; i < acceptTypes.length; i++) {
									sb.append(",");
									sb.append(acceptTypes[i]);
								}
							}
							// The comma-joined list is set as one type string; EXTRA_MIME_TYPES
							// below also carries the separate entries.
							intent.setType(sb.toString());
						} else if (acceptTypes[0].indexOf(".png") >= 0 ||
								acceptTypes[0].indexOf(".jpeg") >= 0 ||
								acceptTypes[0].indexOf(".jpg") >= 0 ||
								acceptTypes[0].indexOf(".webp") >= 0) {

							// A file-extension first entry such as ".png" maps to picking any
							// image.
							intent = new Intent(Intent.ACTION_PICK);
							intent.setType("image/*");

						} else {
							StringBuilder sb = new StringBuilder();
							if (0 < acceptTypes.length) {
								sb.append(acceptTypes[0]);
								for (int i = 1; i < acceptTypes.length; i++) {
									sb.append(",");
									sb.append(acceptTypes[i]);
								}
							}
							// Other first entries keep ACTION_GET_CONTENT with the comma-joined
							// list, for example "application/pdf,text/plain".
							intent.setType(sb.toString());
						}
					} else{
                        // Single type: the same three-way choice, but the entry is used as it
                        // stands instead of being joined.
                        if (acceptTypes[0].indexOf("image/") >= 0 ||
						acceptTypes[0].indexOf("video/") >= 0) {
							intent = new Intent(Intent.ACTION_PICK);
							intent.setType(acceptTypes[0]);
						} else if (acceptTypes[0].indexOf(".png") >= 0 ||
								acceptTypes[0].indexOf(".jpeg") >= 0 ||
								acceptTypes[0].indexOf(".jpg") >= 0 ||
								acceptTypes[0].indexOf(".webp") >= 0) {

							intent = new Intent(Intent.ACTION_PICK);
							intent.setType("image/*");

                        } else {

							// For example ".pdf" or "application/pdf" is passed unchanged as the
							// type.
							intent.setType(acceptTypes[0]);
                        }
					}
                    intent.putExtra(Intent.EXTRA_MIME_TYPES, acceptTypes);
                }else {
                    intent.setType(acceptType == null || "".equals(acceptType) ? "*/*" : acceptType);
                }
                // Mirrors MODE_OPEN_MULTIPLE from WebView so the picker may return several items.
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE,multiple);

                String title = host.getActivity().getString(R.string.choose_an_action);
				Intent onMyIntent = new Intent(activity, FileChooserWebChromeClient.class);
				onMyIntent.putExtra("test", "test");
				int flags = PendingIntent.FLAG_IMMUTABLE;

				Intent chooserIntent;
				// FLAG_IMMUTABLE is required for PendingIntents on newer Android versions; the
				// IntentSender is passed only where createChooser accepts one.
				PendingIntent plintent = PendingIntent.getBroadcast(activity, 0, onMyIntent, flags);
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
					chooserIntent = Intent.createChooser(intent, title, plintent.getIntentSender());  //戻り先
				}else {
					chooserIntent = Intent.createChooser(intent, title);  //戻り先
				}


                //添付する値
                Parcelable[] intentArray = new Parcelable[] {intentCapture, intentVideoCapture};
                // The image and video capture intents appear as extra entries next to the apps
                // that match the content intent.
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,intentArray);
                //start
                host.getActivity().startActivityForResult(chooserIntent, 2);

                // Registered after the activity starts, so the host can route the result of
                // request code 2 back to this client.
                host.setCurrentWebChromeClientForResult(this);

            } else { //カメラ
                 // Capture mode starts the camera directly with the prepared output URI, using the
                 // same request code 2.
                 host.getActivity()
                         .startActivityForResult(intentCapture, 2);

                host.setCurrentWebChromeClientForResult(this);
            }

        } catch (Exception e) {
            // Any failure, including a FileProvider error from the URI helpers, ends here.
            System.out.println(e);
            // The pending WebView callback is answered with null and cleared, so the page's upload
            // request does not stay open.
            if (uploadMessageArray != null) {
                uploadMessageArray.onReceiveValue(null);
                uploadMessageArray = null;
            }
        }
	}
    
  //***********************************************************************************
  // File Upload Handler
  //***********************************************************************************

	@Override
	public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback,
	                                 FileChooserParams fileChooserParams) { // android 5.0
		// Android 5.0 and later entry point; WebView calls this for an input of type file.
		Log.d("MainActivity", "5.0+");

		//カメラコマンドをサポートしているか
		final boolean capture = fileChooserParams.isCaptureEnabled(); // カメラコマンドを実行しているか

		// An earlier unanswered callback is completed with null before being replaced, so every
		// WebView request gets exactly one answer.
		if (uploadMessageArray != null) {
		    uploadMessageArray.onReceiveValue(null);
		    uploadMessageArray = null;
		}
		// The result of request code 2 is later delivered through this field.
		uploadMessageArray = callback;

		final boolean multiple =
	                fileChooserParams.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE;

		// 取得に失敗した場合は "*/*" のまま
		String acceptType = "*/*";
		try{
		    String type = fileChooserParams.getAcceptTypes().length <= 0 ? "*/*" :
	                   (fileChooserParams.getAcceptTypes()[0].trim().length() == 0 && fileChooserParams
	                           .getAcceptTypes().length == 1 ? "*/*" : null);
		    if (type == null || type.trim().length() != 0) {
		        acceptType = type;
		    }
		} catch(Exception e){
		}


        //******************************************************************************
		//ファイルアップロードの実行準備(リクエスト権限の確認)
        //******************************************************************************
        // 権限の取得
        final List<String> permissionList = new ArrayList<>();
        // Below API 33 (TIRAMISU) the legacy storage permissions are added as well; on 33 and up
        // only the camera permission is checked.
        if ( Build.VERSION_CODES.TIRAMISU  > Build.VERSION.SDK_INT) {
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        // The camera permission is always required because the chooser always offers capture
        // intents.
        permissionList.add(Manifest.permission.CAMERA);

        //Android6 以上は動的にパーミッション許可を受ける
        final  String [] permissions = permissionList.toArray(new String[permissionList.size()]);

        // Effectively final copy so the anonymous handler below can read it.
        final String acceptTypeFinal = acceptType;
        // Every listed permission must be granted for the chooser to open at once.
        boolean permission = hasPermissions(activity, permissions);
        if ( !permission ) {
            // Code 303 is shared with the geolocation and page permission requests, so a result
            // handler cannot tell them apart by code; the file-chooser handler is stored in
            // permissionResultCallback right after this call.
            PermissionRequester.requestPermissions(
                    activity,  //activity
                    permissions,  // リクエストするパーミッション
                    303); //のリクエスト識別コード

            //リクエストコードの処理結果(ファイルアップロードを実行)
            permissionResultCallback = new FileChooserCallback() {
                //パーミッション処理の結果を受け取る
                @Override
                public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantedResults) {
                    //requestCode 303
                    //パーミッション許可されている
                    boolean result = grantedResults.length > 0;
                    // Granted only when there is at least one result and every result is granted;
                    // an empty results array counts as a denial.
                    for (int granted : grantedResults) {
                        result &= granted == PackageManager.PERMISSION_GRANTED;
                    }
                    if (result) {
                        // All permissions granted: the same chooser as the direct path, with the
                        // capture intents.
                        launchFileChooser(capture, multiple, acceptTypeFinal, fileChooserParams.getAcceptTypes());
                    } else {


                        // Denied: a plain content chooser without capture intents is still shown,
                        // so the page's callback is answered.
                        String[]  acceptTypes = fileChooserParams.getAcceptTypes();

                        // Re-stores the callback captured when the handler was created, replacing
                        // whatever the field holds now.
                        uploadMessageArray = callback;
                        // Starts as ACTION_GET_CONTENT; only a first entry containing "image/"
                        // switches it to ACTION_PICK.
                        final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        // Uses the same null-acceptType rule as launchFileChooser, but with no
                        // extension or video special cases.
                        if (acceptTypeFinal == null && acceptTypes != null && acceptTypes.length > 0) {
                            StringBuilder sb;
                            // Several entries are joined with commas, for example
                            // ["image/png","image/gif"] gives "image/png,image/gif".
                            if (1 < acceptTypes.length) {
                                // Only "image/" in the first entry switches to picking; "video/"
                                // stays with ACTION_GET_CONTENT here.
                                if (acceptTypes[0].indexOf("image/") >= 0){
                                    intent.setAction(Intent.ACTION_PICK);
                                }
                                sb = new StringBuilder();
                                if (0 < acceptTypes.length) {
                                    sb.append(acceptTypes[0]);
                                    for (int i = 1; i < acceptTypes.length; i++) {
                                        sb.append(",");
                                        sb.append(acceptTypes[i]);
                                    }
                                }

                            } else {

                                // With one entry, the same image check applies and the entry is
                                // used as it stands.
                                if (acceptTypes[0].indexOf("image/") >= 0){
                                    intent.setAction(Intent.ACTION_PICK);
                                }
                                // The "" prefix turns a null entry into the text "null".
                                sb = new StringBuilder("" + acceptTypes[0]);

                            }
                            // The joined or single type string is set, and the raw array is
                            // attached as EXTRA_MIME_TYPES.
                            intent.setType(sb.toString());
                            intent.putExtra(Intent.EXTRA_MIME_TYPES, acceptTypes);
                        } else {
                            intent.setType((acceptTypeFinal == null || "".equals(acceptTypeFinal)) ? "*/*" : acceptTypeFinal);
                        }
                        // Multiple selection follows the WebView request, as in launchFileChooser.
                        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple);

                        // Uses the same request code 2 so the host's result handling is unchanged.
                        host.getActivity()
                                .startActivityForResult(Intent.createChooser(intent, "File Chooser"), 2);
                        // The outer instance is registered because this runs inside the anonymous
                        // handler.
                        host.setCurrentWebChromeClientForResult(FileChooserWebChromeClient.this);
                    }
                }
            };
        }else {
            // Permissions already granted: the chooser opens immediately.
            launchFileChooser(capture, multiple, acceptTypeFinal, fileChooserParams.getAcceptTypes());
        }
		// Always true, which tells WebView this client takes over the callback; every path above
		// either answers it or passes it to the result of request 2.
		return true;
	}

    /**
     * Shows the page's alert in the app's dialog style instead of WebView's default.
     */
    @Override
	public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        Context context = view.getContext();
        // The dialog cannot be cancelled, so OK is the only way to release the waiting JsResult.
        new AlertDialog.Builder(context, R.style.MyAlertDialogStyle)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
							public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                .setCancelable(false)
                .create()
                .show();
        // True tells WebView the dialog is handled here and the result will be confirmed from the
        // button.
        return true;
    }

    /**
     * Yes confirms and No cancels the JsResult; the dialog cannot be dismissed otherwise, so
     * exactly one of the two runs.
     */
    @Override
	public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        Context context = view.getContext();
        new AlertDialog.Builder(context, R.style.MyAlertDialogStyle)
                .setTitle(context.getString(R.string.alert))
                .setMessage(message)
                .setPositiveButton(context.getString(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            @Override
							public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                .setNegativeButton(context.getString(R.string.no),
                        new DialogInterface.OnClickListener() {
                            @Override
							public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                            }
                        })
                .setCancelable(false)
                .create()
                .show();
        return true;
    }

    
	/**
	 * Only defers to the default WebChromeClient behaviour.
	 */
	@Override
	public void getVisitedHistory(ValueCallback<String[]> callback) {
		super.getVisitedHistory(callback);
	}


	/**
	 * A closing window is handed to the source Activity when it is a SubWindowHost; otherwise only
	 * the default runs.
	 */
	@Override
	public void onCloseWindow(WebView window) {
		super.onCloseWindow(window);
		// sourceActivity comes from the host and may be null.
		Activity sourceActivity = host.sourceActivity;
		if (sourceActivity != null && sourceActivity instanceof SubWindowHost) {
			((SubWindowHost)sourceActivity).closeSubWebView(window);
		}
	}


	/***
	 * 新しい子ウィンドウの作成を要求します。
     *
     * @param view コントロールするWebView
	 * @param isDialog ダイヤログ
	 * @param isUserGesture ユーザジェスチャ
	 * @param resultMsg 呼び出されたWebViewに送信されたメッセージ
     * @return 作成されたウインドウをホストする準備が整っているかを返します
     */
    @Override
	public boolean onCreateWindow(final WebView view,
            final boolean isDialog, final boolean isUserGesture, final Message resultMsg) {
    	// Views that are not SwingWebView are never treated as sub windows.
    	boolean customWebSubView = false;
    	// The sub-window flag is read only from SwingWebView instances.
    	if (view instanceof SwingWebView) {
    		customWebSubView = ((SwingWebView)view).isSubWindow;
    	}
    	
    	//サブウィンドウ処理
    	if (isDialog && activity != null && customWebSubView) {
			// A dialog window requested from a view that is already a sub window is refused with a
			// notice, and no window is created.
			new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle)
				.setTitle(R.string.too_many_subwindows_dialog_title)
				.setIconAttribute(android.R.attr.alertDialogIcon)
				.setMessage(R.string.too_many_subwindows_dialog_message)
				.setPositiveButton(R.string.confirm, null)
				.show();
			// False tells WebView that no new window will be supplied for resultMsg.
			return false;
		}
    	
		//ユーザジェスチャの場合
	    if (isUserGesture) {
          	// The popup is created by the source Activity, but only when it implements
          	// SubWindowHost.
          	Activity sourceActivity = host.sourceActivity;
      		if (sourceActivity != null && sourceActivity instanceof SubWindowHost) {
      			//新しいサブウィンドウを作成する
      			((SubWindowHost)sourceActivity).createPopupWindow(view, isDialog, resultMsg);
      		}
      		
	        // Returns true whether or not a SubWindowHost created the window.
	        return true;
	    }
      	// A window opened without a user gesture takes the same path as one opened with a gesture.
      	Activity sourceActivity = host.sourceActivity;
  		if (sourceActivity != null && sourceActivity instanceof SubWindowHost) {
  			//新しいサブウィンドウを作成する
  			((SubWindowHost)sourceActivity).createPopupWindow(view, isDialog, resultMsg);
  		}
    	
        // True tells WebView a window is being supplied through resultMsg.
        return true;
    }

    
    /**
     * ジオロケーション権限のリクエストを処理します。   
     * <p>
     * 位置情報のパーミッションがない場合はリクエストし、ある場合はジオロケーションを許可します。
     * </p>
     */
	@Override
    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
    	
		// Only fine location is checked.
		String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION};
		
		// With the permission already held, the origin is allowed at once and not remembered.
		boolean permission = hasPermissions(activity, permissions);
		if ( !permission ) {
	        // The map records the request type, origin and callback so they remain available after
	        // the permission result arrives.
	        HashMap<String, Object> data = new HashMap<String, Object>();
	        data.put("type", "location");
	        data.put("origin", origin);
	        data.put("callback", callback);
	
	        // Stored in the shared static field, replacing any earlier pending data such as a page
	        // PermissionRequest.
	        pendingPermissionData = data;  //ここにデータをセットしておく
			
	        // Same request code 303 as the other permission requests.
	        PermissionRequester.requestPermissions(
	        		activity,  //activity
	                permissions,  // リクエストするパーミッション
	                303); //のリクエスト識別コード
		}
        else {
        	//ジオロケーションを許可
          callback.invoke(origin, true, false);
        }
        
        // The default implementation is also called in both branches, after this method's own
        // handling.
        super.onGeolocationPermissionsShowPrompt(origin, callback);
    }
	

	/**
	 * Only defers to the default WebChromeClient behaviour.
	 */
	@Override
	public void onGeolocationPermissionsHidePrompt() {
		super.onGeolocationPermissionsHidePrompt();
	}     

	/**
	 * パーミッションリクエストのキャンセル(JSから) 
     * @param request PermissionRequest
	 */
	@Override
	public void onPermissionRequestCanceled(PermissionRequest request) {
		// A cancelled request only writes this line to standard output.
		System.out.println("onPermissionRequestCanceled");
  }
	
	
	/**
	 * PermissionRequestをリクエストします(JSから)
   * 
   *<p>
   * 必要なパーミッションが許可されていない場合はリクエストし、許可されている場合はリソースへのアクセスを許可します。
   * カメラ・マイク以外のリソースを含むリクエストは拒否します。
   *</p>
   * @param request  PermissionRequest
	 */
	@Override
	public void onPermissionRequest(final PermissionRequest request) {
		// Any exception is swallowed, leaving the request neither granted nor denied.
		try {
          // Page resources are mapped to Android permissions: video capture to CAMERA and audio
          // capture to RECORD_AUDIO.
          final ArrayList<String> permissionList = new ArrayList<String>();
          // For example [VIDEO_CAPTURE, AUDIO_CAPTURE] gives [CAMERA, RECORD_AUDIO].
          for (String o : request.getResources()) {
              // The continue skips the audio mapping below.
              if (o.equals(PermissionRequest.RESOURCE_VIDEO_CAPTURE)) {
                  permissionList.add(Manifest.permission.CAMERA);
                  continue;
              }else if (!o.equals(PermissionRequest.RESOURCE_AUDIO_CAPTURE)) {
                  // Any other resource denies the whole request, even when it also asks for camera
                  // or microphone.
                  request.deny();
                  return;
              }
              // Reached only for the audio-capture resource.
              permissionList.add(Manifest.permission.RECORD_AUDIO);
          }
          // An empty resource array gives an empty list, which hasPermissions treats as granted.
          String[] permissions = permissionList.toArray(new String[0]);
  		  // Checks against the host's Activity rather than the activity field.
  		  boolean permission = hasPermissions(host.getActivity(), permissions );
  		  if ( !permission ) {
  			  //アプリからのパーミッション呼び出し 
  		      PermissionRequester.requestPermissions(
  		    		  host.getActivity(),  //activity
  		              permissions,  // リクエストするパーミッション
  		              303); //のリクエスト識別コード 
  		      // The request is stored after the system request starts, so the permission result
  		      // can later grant it.
  		      pendingPermissionData = request; 
  			  
  		  }else {
  			  
  	        // Grants exactly the resources the page asked for, all of which passed the filter
  	        // above.
  	        request.grant(request.getResources());
  		  }
		} catch (Exception e) {
		}

	}
	

	/**
	 * JSプロンプトダイヤログの表示を通知します。デフォルトの処理を行います。
	 */
	@Override
	public boolean onJsPrompt(WebView view, String url, String message,
			String defaultValue, JsPromptResult result) {
		// Default prompt handling; no custom dialog is shown.
		return super.onJsPrompt(view, url, message, defaultValue, result);
	}

	
	/**
	 * ページを離れる前の確認ダイヤログの表示を通知します。デフォルトの処理を行います。
	 */
	@Override
	public boolean onJsBeforeUnload(WebView view, String url, String message,
			JsResult result) {
		// Default handling for the leave-page confirmation.
		return super.onJsBeforeUnload(view, url, message, result);
	}

	
	/** {@link WebView}の読み込みの進行状況をユーザに通知します。   
	 * @param view  WebView
	 * @param newProgress 0から100までの進行状況
	 */
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
  	  //コールバック
  	  if (null != chromeClientListener) {
  		  // A listener replaces the default handling entirely, rather than adding to it.
  		  chromeClientListener.onProgressChanged(view, newProgress);
  	  }else{
  		  // The default runs only when no listener is set.
  		  super.onProgressChanged(view, newProgress);
  	  }

    }

	
    /**
     * JavaScriptのコンソールメッセージをログに出力します。
     *
	 * @param message  {@link ConsoleMessage} JavaScriptによってログに記録されているコンソールメッセージ
     */
	@Override
    public boolean onConsoleMessage(ConsoleMessage message) {
        // Formats the text as message, source and line, for example "Console: x is undefined
        // app.js:42".
        String msg = "Console: " + message.message() + " " + message.sourceId() +  ":" + message.lineNumber();
        // Each JavaScript level goes to the matching Log level under the tag "browser".
        switch (message.messageLevel()) {
          case TIP:
              Log.v("browser", msg);
              break;
          case LOG:
              Log.i("browser", msg);
              break;
          case WARNING:
              Log.w("browser", msg);
              break;
          case ERROR:
              Log.e("browser", msg);
              break;
          case DEBUG:
              Log.d("browser", msg);
              break;
        }
        // True marks the message as handled, so WebView does not log it again.
        return true;
        
    }
    
	
    /**
	 * データベースのクォータ超過を通知します。デフォルトの処理を行います。
	 */
	@Override
	public void onExceededDatabaseQuota(String url, String databaseIdentifier,
			long quota, long estimatedDatabaseSize, long totalQuota,
			WebStorage.QuotaUpdater quotaUpdater) {
		// Default quota handling; the updater is passed on unchanged.
		super.onExceededDatabaseQuota(url, databaseIdentifier, quota, 
									estimatedDatabaseSize, totalQuota, quotaUpdater);
	} 

	/**
	 * このhtmlドキュメントのタイトルがWebViewに変更されたときに通知されます。
     *
     * @param view 返されることになるWebView
	 * @param title 新しいタイトル
	 */
    @Override
    public void onReceivedTitle(WebView view, String title) {
  	  //コールバック
  	  if (null != chromeClientListener) {
  		  // A listener receives the title instead of the default handling.
  		  chromeClientListener.onReceivedTitle(view, title);
  	  }else{
  		  // The default runs only when no listener is set.
  		  super.onReceivedTitle(view, title);
  	  }
    }


}
