package com.dalvonex.appmovil.plataformaServicios.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.fragments.SlideContentFragment;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.plataformaServicios.services.apis.ContentAPI;
import com.dalvonex.appmovil.plataformaServicios.services.calls.BaseCallback;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.ScreenSlideInfo;
import com.google.android.material.tabs.TabLayout;

import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Shows news slides from the content service, one page per slide, ordered by each slide's order
 * value.
 */
public class NewsActivity extends BaseActivity {
	
	private TabLayout tabLayout;
	private ViewPager viewPager; // La parte principal de esta activity
	private PagerAdapter pagerAdapter; // Proporciona las vistas del ViewPager
	private List<SlideContentFragment> viewPagerFragments; // Aquí se almacenan las vistas 

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_news);

		// Establecer opción en el menú
		selectedMenuOption = MenuOptions.HOME;
		
		// Actualizar info del toolbar
		setToolbarTitle(getString(R.string.NewsActivity));

		// Inicializar fragmentos ViewPager
		viewPagerFragments = new ArrayList<>();

		// Crear el adaptador para el ViewPager
		viewPager = findViewById(R.id.view_pager);
		// The adapter reads viewPagerFragments on every call, so replacing the list and calling
		// notifyDataSetChanged updates the pages.
		pagerAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager(), 1) {
			@Override
			public int getCount() {
				if (viewPagerFragments != null) {
					return viewPagerFragments.size();
				}
				
				return 0;
			}

			@Override
			public Fragment getItem(int position) {
				// With no slides loaded, getCount returns 0, so no position is requested.
				if (!viewPagerFragments.isEmpty() && position != -1) {
					return viewPagerFragments.get(position);
				}
				
				return null;
			}
		};

		// Establecer el adaptador para el ViewPager
		viewPager.setAdapter(pagerAdapter);
		
		// Configurar el TabLayout (para la paginación y la navegación)
		tabLayout = findViewById(R.id.tab_layout);
		tabLayout.setupWithViewPager(viewPager);
		
		// Descargar datos
		doLandingCommunication();
	}
	
	@Override
	public String getTrackableScreenName() {
		return getString(R.string.NewsActivity_trackingName);
	}
	
	private void doLandingCommunication() {
		// Realizar comunicación para obtener el contenido de las noticias
		ContentAPI contentService = RestClient.get(RestClient.RestClientType.CONTENT);
		Call<List<ScreenSlideInfo>> call = contentService.getScreenSlidesInfo("onboarding", "g11", session.getLanguage());
		
		call.enqueue(new BaseCallback<List<ScreenSlideInfo>>(this) {
			@Override
			public void success(Call<List<ScreenSlideInfo>> call, Response<List<ScreenSlideInfo>> response) {
				if (response.errorBody() == null && response.isSuccessful()) {
					List<ScreenSlideInfo> data = response.body();
					if (data != null && !data.isEmpty()) {
						// Cear fragmentos de vista con los datos
						int fragmentCount = data.size();
						SlideContentFragment[] fragments = new SlideContentFragment[fragmentCount];
						
						List<ScreenSlideInfo> sortedData = new ArrayList<>(data);
						Collections.sort(sortedData, new Comparator<ScreenSlideInfo>() {
							@Override
							public int compare(ScreenSlideInfo a, ScreenSlideInfo b) {
								return Integer.compare(a.getOrder(), b.getOrder());
							}
						});
						int fragmentIndex = 0;
						for (ScreenSlideInfo slideInfo : sortedData) {
							// Colocar cada diapositiva según su posición en la lista ordenada
							int fragmentLayout = R.layout.fragment_news_slide;
							fragments[fragmentIndex++] = SlideContentFragment.newInstance(fragmentLayout, null, slideInfo.getImage(), slideInfo.getTitle(), slideInfo.getDescription());
						}

						viewPagerFragments = new ArrayList<>(Arrays.asList(fragments));
						// Por último, eliminar posibles nulls (correspondencia no exacta entre 'Order' y array)
						viewPagerFragments.removeAll(Collections.singleton(null));
						// Notificar cambios al adaptador
						pagerAdapter.notifyDataSetChanged();
					}
				}
			}

			// On failure the pager stays empty.
			@Override
			public void fail(Call<List<ScreenSlideInfo>> call, Throwable t) {
			// En caso de error no se realiza ninguna acción
			}
		});
	}
}
