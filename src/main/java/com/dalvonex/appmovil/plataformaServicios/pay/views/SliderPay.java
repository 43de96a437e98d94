/*
 * Shows a vertical image slider with a matching column of indicator points, filled from tutorial
 * content that comes either from a static copy on BaseActivity or from a REST request. The
 * setActivity call starts the chain: content is fetched if needed, then preSetup inflates the
 * layout, builds an SSL socket factory from the app certificate and waits for the image list to be
 * laid out. Only then does setup create one PayItem per URL, each downloading its bitmap in the
 * background. Scrolling the images picks a middle item and setPosition keeps both adapters and
 * lists in step.
 */
package com.dalvonex.appmovil.plataformaServicios.pay.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.activities.BaseActivity;
import com.dalvonex.appmovil.plataformaServicios.pay.adapters.PayItemPointsListAdapter;
import com.dalvonex.appmovil.plataformaServicios.pay.adapters.PayItemSlidesListAdapter;
import com.dalvonex.appmovil.plataformaServicios.pay.tutorial.PayTutorialContent;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.plataformaServicios.services.apis.ContentAPI;

import app.common.base.strings.DebugLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Callback;

public class SliderPay extends RelativeLayout {
	public Context context;
	private SSLSocketFactory sslContextFactory = null;
	/**
	 * Static, so one list is shared by every SliderPay and outlives each view; setup only fills it
	 * while it is null and reuses it afterwards.
	 */
	private static List<PayItem> items;
	private PayItemSlidesListAdapter adapterslides;
	private PayItemPointsListAdapter adapterpoints;
	public int deviceWidth;
	public int altura;
	public View layout;
	public RecyclerView points;
	private LinearLayoutManager layoutManagerslides;
	private LinearLayoutManager layoutManagerpoints;
	public RecyclerView images;
	public List<String[]> urlimagess;
	public PayTutorialContent payTutorialContent;
	public int ancho;
	public int alto;
	private BaseActivity activity;
	/**
	 * -1 means nothing selected yet, so the first scroll callback always differs and triggers
	 * setPosition.
	 */
	public int posselected = -1;
	public int lastposselected = -1;
	/**
	 * Index of the last URL, not a count; the download whose position equals it shows the slider,
	 * and with no URLs it is -1 and no download matches.
	 */
	public int itemssize;
	public Date datein;
	public Date dateout;

	/**
	 * No constructor inflates anything; the layout is built only after setActivity supplies
	 * tutorial content.
	 */
	public SliderPay(Context context) {
		super(context);
		this.context = context;
	}

	public SliderPay(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public SliderPay(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}


	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public SliderPay(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		this.context = context;
	}

	/**
	 * Requests the tutorial content with the activity's language and fixed arguments, then
	 * continues to preSetup on the main thread when the body is non-null.
	 */
	private void getTutorialInfo() {
		tolog("TUTORIAL  PAY INFO agrupacion 0");
		((ContentAPI) RestClient.get(RestClient.RestClientType.CONTENT)).getPayTutorialInfo(activity.getlengua(), "37", "0", "g11").enqueue(new Callback<PayTutorialContent>() {
			@Override
			public void onResponse(Call<PayTutorialContent> call, Response<PayTutorialContent> response) {
				tolog("TUTORIAL  PAY INFO RESPONSE" + response.toString());
				tolog("TUTORIAL  PAY INFO BODY " + response.body());
				if ((payTutorialContent = response.body()) != null)
				{

					tolog("TUTORIAL  PAY INFO BODY " + payTutorialContent.toString());
					preSetup();
				}
			}

			@Override
			public void onFailure(Call<PayTutorialContent> call, Throwable error) {
				tolog("TUTORIAL  PAY INFO error " + error.toString());
			}
		});
	}

	private void preSetup() {
		tolog("pre setup ");
		datein = new Date();
		tolog(" DATE IN" + datein);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Add the UI Widgets.
		inflater.inflate(R.layout.pay_slider, this, true);
		setBackgroundColor(Color.TRANSPARENT);
		layout = getChildAt(0);
		points = (RecyclerView) layout.findViewById(R.id.items_layout);
		images = (RecyclerView) layout.findViewById(R.id.images_layout);
		// Converts 155 dp to pixels; at density 2.0 this is 310 px.
		images.setMinimumHeight(getPxfromDp(155));
		WindowManager wm = (WindowManager)  context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		Point size = new Point();
		display.getSize(size);
		deviceWidth = size.x;
		images.setMinimumWidth(deviceWidth);
		altura = size.y;
		// The socket factory built here is set on every image download connection; if it cannot be
		// built the field stays null and the failure is only logged.
		X509TrustManager x509 = RestClient.getDefaultTrustManager(RestClient.getDalvoNexCertificate(context));
		try {
			sslContextFactory = RestClient.getDefaultSslSocketFactory(x509);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (KeyManagementException e) {
			e.printStackTrace();
		}
		ViewTreeObserver vto1 = images.getViewTreeObserver();
		// Widths are zero before the first layout pass, so setup waits until both sizes are
		// positive and then removes the listener so it runs once.
		vto1.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
			@Override
			public void onGlobalLayout() {
				ancho = images.getWidth();
				alto = images.getHeight();
				tolog("images pic ddOnGlobalLayoutListener" + ancho + " " + alto);
				if (ancho > 0 && alto > 0) {
					setup();
					images.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
			}
		});
	}

	/**
	 * Items are created only on the first call; each PayItem constructor starts its own download,
	 * and items are added to the list as downloads finish, in completion order rather than URL
	 * order.
	 */
	private void setup() {
		if (items == null) {
			items = new ArrayList<>();
			urlimagess = payTutorialContent.getUrl();
			// Only the first String[] of the content's URL list is used; a null or empty list
			// gives zero items.
			String[] urls = urlimagess == null || urlimagess.isEmpty() ? new String[0] : urlimagess.get(0);
			itemssize = urls.length - 1;
			tolog(" items " + urls.length);
			for (int i = 0; i < urls.length; i++) {
				String url = urls[i];
				tolog("item " + i + " url " + url);
				// The DownTask started here overwrites ancho and alto with 289×149 dp in pixels,
				// so when items are first created the slides adapter below receives those sizes
				// rather than the measured ones.
				new PayItem(i, url);
			}

		}

		adapterpoints = new PayItemPointsListAdapter(context, R.layout.pay_items_point, items, this);
		points.setAdapter(adapterpoints);
		layoutManagerpoints = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
		points.setLayoutManager(layoutManagerpoints);
		layoutManagerpoints.setInitialPrefetchItemCount(3);
		tolog("ADAPTER SLIDER PAY pre adapter ancho " + ancho);
		// This adapter is assigned before any download can finish, because completion callbacks
		// are posted to the main thread after setup returns.
		adapterslides = new PayItemSlidesListAdapter(context, R.layout.pay_items_slides, items, this, ancho, alto);
		images.setAdapter(adapterslides);
		layoutManagerslides = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
		images.setLayoutManager(layoutManagerslides);
		images.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);

			}

			@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				int firstVisibleItemPosition = layoutManagerslides.findFirstVisibleItemPosition();
				int lastVisibleItemPosition = layoutManagerslides.findLastVisibleItemPosition();
				int offset = Math.abs(lastVisibleItemPosition - firstVisibleItemPosition);
				// Picks the middle visible row; with rows 2 to 5 visible the offset is 3 and
				// middle is 2 + 1 = 3.
				int middle = firstVisibleItemPosition + (offset / 2);

				if (middle != posselected)
					setPosition(middle);
			}
		});

	}

	private void tolog(String s) {
		DebugLog.printMessage("SLIDER PAY ", s);
	}

	/**
	 * Truncates toward zero, so 149 dp at density 1.5 gives 223 px.
	 */
	public int getPxfromDp(int dp) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dp * density);
	}

	public void setActivity(BaseActivity activity) {
		this.activity = activity;
		// A static copy on BaseActivity skips the network request; otherwise getTutorialInfo
		// fetches the content and calls preSetup itself.
		if ((payTutorialContent = BaseActivity.payTutorialContent) != null) {
			preSetup();

		}else getTutorialInfo();
	}

	/**
	 * Scrolls the images to the chosen item, then moves the point list one step past it in the
	 * direction of travel so the next point stays in view.
	 */
	public void setPosition(int mid) {
		tolog(DebugLog.formatWithValue("SET POSITION ", mid));
		posselected = mid;
		adapterslides.setPosition(mid);
		images.scrollToPosition(mid);
		if (adapterpoints.posselected != mid) {
			adapterpoints.setPosition(mid);


			if (mid != 0) {
				if (mid > 0) {
					// Moving forward from 2 to 3 scrolls the points to 4; moving back from 5 to 3
					// scrolls them to 2.
					if (mid > lastposselected) {
						mid++;
					} else {
						mid--;
					}
				} else if (mid != items.size() - 1) {
					mid = 0;
				}
			}
			points.scrollToPosition(mid);
			tolog("Scrool POSITION middle" + mid);
		}
		// Stored after every call, even when the points adapter already had this position, so the
		// next direction test compares against the latest selection.
		lastposselected = posselected;

	}

	public class PayItem {
		public Bitmap pic;
		public String url_item;
		public int position;

		public PayItem(int pos, String url) {
			position = pos;
			url_item = url;
			new DownTask(this).execute();
		}

		public Bitmap getPic() {
			return pic;
		}

		public int getPosition() {
			return position;
		}

		public String getUrl_item() {
			return url_item;
		}

		public void setPic(Bitmap b) {
			pic = b;
		}

		public void setPosition(int position) {
			this.position = position;
		}

		public void setUrl_item(String url_item) {
			this.url_item = url_item;
		}

		public class DownTask extends AsyncTask {
			public URL url;
			public Bitmap pic;
			public PayItem item;

			/**
			 * Resizes the shared ancho and alto fields, which every download then uses as its
			 * scaling target.
			 */
			public DownTask(PayItem item) {
				this.item = item;
				ancho = getPxfromDp(289);
				alto = getPxfromDp(149);
				tolog("DownTask ancgho/alto C" + ancho + " " + alto);
			}

			@Override
			public Object doInBackground(Object[] objects) {
				try {
					url = new URL(item.getUrl_item());
					tolog("  url down " + url);
				} catch (MalformedURLException e) {
					tolog("  url down fail" + e.toString());
					e.printStackTrace();
					return null;
				}
				HttpsURLConnection urlConnection = null;
				InputStream in = null;
				try {
					urlConnection = (HttpsURLConnection) url.openConnection();
					urlConnection.setSSLSocketFactory(sslContextFactory);
					in = urlConnection.getInputStream();
					pic = BitmapFactory.decodeStream(in);
					if (pic != null)
						pic = Bitmap.createScaledBitmap(pic, ancho, alto, true);
				} catch (IOException e) {
					tolog("  url down pic fail" + e.toString());
					e.printStackTrace();
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (urlConnection != null)
						urlConnection.disconnect();
				}
				return pic;
			}

			@Override
			public void onPostExecute(Object o) {
				super.onPostExecute(o);
				tolog("DOWN ITEM " + item.getPosition());
				if (o != null) {
					item.setPic((Bitmap) o);
					tolog("DOWN ITEM " + item.getPosition());
					tolog("DOWN ITEM ancho" + item.getPic().getWidth());
					tolog("DOWN ITEM alto" + item.getPic().getHeight());
				} else tolog("DOWN null ITEM " + item.getPosition());
				// Items are added even when the download failed, so a slide may have a null
				// picture.
				items.add(item);
				// The slider becomes visible when the item holding the last index finishes, even
				// if earlier items are still downloading; the logged difference is the time since
				// preSetup ran.
				if (item.getPosition() == itemssize) {
					adapterslides.notifyDataSetChanged();
					getRootView().setVisibility(View.VISIBLE);
					dateout = new Date();
					tolog(" DATE IN" + datein);
					tolog(" DATE IN out" + dateout);
					double diferencia = dateout.getTime() - datein.getTime();
					tolog(" DATE dif ms " + diferencia);
				}
			}
		}


	}
}
