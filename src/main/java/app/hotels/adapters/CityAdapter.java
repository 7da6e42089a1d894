/*
 * Shows a grid of country cards from an ordered map of records, where a record with order 4 is an
 * expandable row that, once selected, lays out its cities as image cards in rows of columns.
 * getItemViewType picks the layout for each record, onCreateViewHolder inflates it into a
 * CityViewHolder, and onBindViewHolder fills either a country card or an expanded row. Binding a
 * country card stores its position in countryPositions, which later lets city ids be mapped to
 * position_code tags in idToPosition. A card click, or setInitialCity for a preset city id,
 * updates the selection fields and forwards a tag to the activity's onTagClick.
 */
package app.hotels.adapters;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.listeners.CountryRecord;
import app.listeners.FlagHolder;
import app.prefs.PreferenceStore;
import kotlin.jvm.internal.Ref;
import app.text.TextAutoSizeListener;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.data.places.City;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoStartPageActivity;
import crashlog.FileLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public final class CityAdapter extends RecyclerView.Adapter {
	/**
	 * Record of the expanded row's region, set while a selected order-4 row is bound; while it is
	 * still null, binding a country card tries to map city ids and apply initialCityId.
	 */
	public CountryRecord activeRegion;
	public final HotelInfoStartPageActivity activity;
	/**
	 * Records in insertion order; stored positions are turned back into records by index through
	 * getValueAt, so they refer to the map's order at the time of lookup.
	 */
	public final LinkedHashMap cities;
	/**
	 * Cards per expanded row; it is used as a divisor in the row layout, so it must be positive.
	 */
	public final int columns;
	public final Animation fadeInAnimation;
	/**
	 * City id from the constructor's alias argument, selected once its country card position
	 * becomes known.
	 */
	public final String initialCityId;
	public final DisplayMetrics metrics;
	public final Integer placeholderLayoutId;
	/**
	 * When false, onCreateViewHolder marks every holder as not recyclable.
	 */
	public final boolean keepRecyclable;
	public CountryRecord selectedCity = null;
	/**
	 * Tag of the selected card in the form position_code, e.g. 5_AB; its position prefix picks the
	 * expanded row's background.
	 */
	public String selectedTag = null;
	/**
	 * Position parsed from selectedTag; on each selection the old value moves to previousPosition.
	 */
	public int selectedPosition;
	public int previousPosition;
	/**
	 * City id to a position_countryId string, filled while country cards are bound and read by
	 * setInitialCity.
	 */
	public final HashMap idToPosition;
	/**
	 * Country code to the adapter position where its card was last bound; a later bind of the same
	 * code overwrites the entry.
	 */
	public final HashMap countryPositions;

	public CityAdapter(HotelInfoStartPageActivity activity, LinkedHashMap cities, int columns, String alias, boolean keepRecyclable) {
		this.activity = activity;
		this.cities = cities;
		// Layout for every view type other than 4.
		this.placeholderLayoutId = Integer.valueOf(R.layout.empty_view_reusable_component_transparent);
		this.metrics = activity.getResources().getDisplayMetrics();
		this.columns = columns;
		this.fadeInAnimation = AnimationUtils.loadAnimation(activity, R.anim.fade_in);
		// -1 means nothing selected yet; selection tags append the previous position, so the first
		// one ends in _-1.
		this.selectedPosition = -1;
		this.previousPosition = -1;
		this.idToPosition = new HashMap();
		this.countryPositions = new HashMap();
		this.activeRegion = null;
		this.initialCityId = alias;
		this.keepRecyclable = keepRecyclable;
	}

	/**
	 * Flattens a view tree by recursion: a plain view gives a list holding itself, while a group
	 * adds itself before each child's flattened list, so a group G with leaf children A and B
	 * gives [G, A, G, B] and an empty group gives an empty list.
	 */
	public static ArrayList getAllChildren(View view) {
		if (!(view instanceof ViewGroup)) {
			ArrayList arrayList = new ArrayList();
			arrayList.add(view);
			return arrayList;
		}
		ArrayList arrayList2 = new ArrayList();
		for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
			View childAt = ((ViewGroup) view).getChildAt(i);
			ArrayList arrayList3 = new ArrayList();
			arrayList3.add(view);
			arrayList3.addAll(getAllChildren(childAt));
			arrayList2.addAll(arrayList3);
		}
		return arrayList2;
	}

	/**
	 * Copies the key set to an array on every call, so each lookup is linear in the map size; an
	 * index outside 0 to size - 1 throws ArrayIndexOutOfBoundsException.
	 */
	public static Object getValueAt(LinkedHashMap map, int index) {
		return map.get(map.keySet().toArray()[index]);
	}

	@Override
	public int getItemCount() {
		return this.cities.size();
	}

	@Override
	public int getItemViewType(int position) {
		int i;
		// Wraps the position by the map size, e.g. position 7 in a map of 5 reads index 2; with an
		// empty map the modulo throws, which is caught below and yields type 0.
		int size = position % this.cities.size();
		try {
			// Type 4 selects the expanded-row layout; every other order shares type 0.
			i = ((CountryRecord) getValueAt(this.cities, size)).order == 4 ? 4 : 0;
		} catch (Exception e) {
			FileLogger.logErrorWithThrowable("LabelledImageExtendedRecyclerAdapterMgc", "Exception!!!", e);
			i = 0;
		}
		return i;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
		CityViewHolder holder = (CityViewHolder) viewHolder;
		HotelInfoStartPageActivity hotelInfoStartPageActivity = this.activity;
		try {
			// Same wrap as getItemViewType, so the bound record matches the layout that was
			// created for it.
			int size = i % holder.adapter.cities.size();
			try {
				try {
					holder.currentCity = (CountryRecord) getValueAt(holder.adapter.cities, size);
					View view2 = holder.cardLayout;
					if (view2 != null) {
						// A tag such as 3_AB is what CityViewHolder.onClick parses back into the
						// selected position.
						view2.setTag(i + "_" + holder.currentCity.code);
						holder.adapter.countryPositions.put(holder.currentCity.code, Integer.valueOf(i));
					}
					// Order-4 records are expanded rows: the row is cleared and collapsed on every
					// bind and rebuilt only when the record is selected.
					if (holder.currentCity.order == 4) {
						LinearLayout linearLayout = holder.rowContainer;
						if (linearLayout == null) {
							return;
						}
						// Detaches old images from the recycled row's cards before the cards are
						// removed; each card must contain extendedCategoryImage, or the call fails
						// and the bind is logged and abandoned.
						for (int rowIndex = 0; rowIndex < holder.rowContainer.getChildCount(); rowIndex++) {
							LinearLayout row = (LinearLayout) holder.rowContainer.getChildAt(rowIndex);
							for (int cardIndex = 0; cardIndex < row.getChildCount(); cardIndex++) {
								ImageView imageView = (ImageView) row.getChildAt(cardIndex).findViewById(R.id.extendedCategoryImage);
								imageView.setImageDrawable(null);
								imageView.destroyDrawingCache();
							}
						}
						holder.rowContainer.removeAllViews();
						// Collapses the row to zero height and hides it, so an unselected row
						// takes no space; the margin casts need the container's parent to supply
						// margin layout params.
						ViewGroup.LayoutParams layoutParams = holder.rowContainer.getLayoutParams();
						((ViewGroup.MarginLayoutParams) layoutParams).topMargin = 0;
						((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin = 0;
						layoutParams.height = 0;
						holder.rowContainer.requestLayout();
						holder.rowContainer.setVisibility(View.INVISIBLE);
						// A selected row grows back to wrap its content with a 16dp bottom margin.
						if (holder.currentCity.selected) {
							holder.rowContainer.setVisibility(View.VISIBLE);
							layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
							((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin = (int) (holder.adapter.metrics.density * 16.0f);
							holder.rowContainer.requestLayout();
							// The cities come from the record keyed by this row's alias, not from
							// the row record itself; that record becomes activeRegion, which stops
							// the city-id mapping in later country-card binds.
							CountryRecord cityRecord = (CountryRecord) holder.adapter.cities.get(holder.currentCity.alias);
							holder.adapter.activeRegion = cityRecord;
							// Default background, replaced below by one chosen from the selected
							// card's position.
							holder.rowContainer.setBackground(hotelInfoStartPageActivity.getResources().getDrawable(R.drawable.labelled_image_extended_raw_plain_background));
							try {
								String tag = holder.adapter.selectedTag;
								if (tag != null) {
									// With columns = 3, position 0 or a multiple of 4 gives the
									// horizontal background, position 3 or one where (p - 2) % 4
									// is 0, such as 2, 6 or 10, gives the vertical one, and others
									// such as 1, 5 or 7 give vertical_from_top_bottom; Java's
									// remainder keeps the sign, so p = 1 gives -1, not 0.
									int tagPosition = Integer.parseInt(tag.split("_")[0]);
									if (tagPosition != 0) {
										if (tagPosition % (holder.adapter.columns + 1) != 0) {
											if (tagPosition != holder.adapter.columns && (tagPosition - holder.adapter.columns + 1) % (holder.adapter.columns + 1) != 0) {
												holder.rowContainer.setBackground(hotelInfoStartPageActivity.getResources().getDrawable(R.drawable.labelled_image_extended_raw_plain_background_vertical_from_top_bottom));
											} else {
												holder.rowContainer.setBackground(hotelInfoStartPageActivity.getResources().getDrawable(R.drawable.labelled_image_extended_raw_plain_background_vertical));
											}
										} else {
											holder.rowContainer.setBackground(hotelInfoStartPageActivity.getResources().getDrawable(R.drawable.labelled_image_extended_raw_plain_background_horizontal));
										}
									} else {
										holder.rowContainer.setBackground(hotelInfoStartPageActivity.getResources().getDrawable(R.drawable.labelled_image_extended_raw_plain_background_horizontal));
									}
								}
							} catch (Exception e) {
								FileLogger.logErrorWithThrowable("LabelledImageExtendedRecyclerAdapterMgc", "Exception!!!", e);
							}
							holder.inflater = LayoutInflater.from(hotelInfoStartPageActivity);
							// Width of one card is the screen width less (columns + 3) gaps of
							// 16dp, split across columns; e.g. 1080 px at density 3 with 3 columns
							// gives (1080 - 288) / 3 = 264 px.
							float screenWidth = holder.adapter.metrics.widthPixels;
							float itemsWidth = screenWidth - ((holder.adapter.columns + 3) * (16.0f * holder.adapter.metrics.density));
							// item margin and item width for the current column count
							float[] itemSizes = {16.0f, itemsWidth / holder.adapter.columns};
							int itemIndex = 0;
							while (itemIndex < cityRecord.items.size()) {
								// A new horizontal row starts every columns items, since (itemIndex + c)
								// % c equals itemIndex % c for itemIndex >= 0. Only the first row gets a 16dp
								// top margin, and every row a 16dp bottom margin. columns must be
								// positive, or the modulo throws and the bind is abandoned.
								LinearLayout.LayoutParams layoutParams2 = (itemIndex + holder.adapter.columns) % holder.adapter.columns != 0 ? null : new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
								if (layoutParams2 != null) {
									LinearLayout linearLayout3 = new LinearLayout(hotelInfoStartPageActivity);
									layoutParams2.setMargins(0, itemIndex < holder.adapter.columns ? (int) (holder.adapter.metrics.density * 16.0f) : 0, 0, (int) (holder.adapter.metrics.density * 16.0f));
									linearLayout3.setLayoutParams(layoutParams2);
									holder.rowContainer.addView(linearLayout3);
								}
								City item = (City) cityRecord.items.get(itemIndex);
								View inflate = holder.inflater.inflate(R.layout.labelled_image_extended_recycler_item, (ViewGroup) null);
								CardView cardView = (CardView) inflate.findViewById(R.id.extendedCategoryCardItem);
								// Every card has a 16dp right margin; the first card of each row
								// also gets 16dp on the left.
								int margin = (int) (holder.adapter.metrics.density * 16.0f);
								LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
								layoutParams3.setMargins(0, 0, margin, 0);
								if ((itemIndex + holder.adapter.columns) % holder.adapter.columns == 0) {
									layoutParams3.setMargins(margin, 0, margin, 0);
								}
								cardView.setLayoutParams(layoutParams3);
								cardView.requestLayout();
								TextView textView = (TextView) inflate.findViewById(R.id.label);
								textView.setGravity(Gravity.BOTTOM);
								textView.setPadding(0, 0, 0, (int) (holder.adapter.metrics.density * 8.0f));
								textView.setTextSize(16.0f);
								// layoutSizeMode 2 raises the label size from 16 to 22 scaled
								// pixels.
								if (AGActionBarActivity.layoutSizeMode == 2) {
									textView.setTextSize(22.0f);
								}
								Ref.FloatRef textSize = new Ref.FloatRef();

								// Reads the label size in pixels after it has been set, so the
								// listener starts from the mode-dependent size; the name reaches
								// only that listener, as this method never sets the label's text
								// itself.
								textSize.element = textView.getTextSize();
								String name = item.getName();
								textView.addOnLayoutChangeListener(new TextAutoSizeListener(textSize, textView, name));
								textView.setMaxLines(3);
								textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
								// The label is the card width less 32dp wide and 40% of the card
								// width tall, e.g. 264 - 96 = 168 by 105 px in the example above,
								// centred in the card.
								RelativeLayout.LayoutParams layoutParams4 = new RelativeLayout.LayoutParams(((int) itemSizes[1]) - ((int) (holder.adapter.metrics.density * 32.0f)), (int) (itemSizes[1] * 0.4f));
								layoutParams4.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
								textView.setLayoutParams(layoutParams4);
								textView.setTextColor(Color.WHITE);
								textView.setShadowLayer(5.0f, 2.0f, 2.0f, hotelInfoStartPageActivity.getResources().getColor(R.color.primaryOrangeColorDark));
								ImageView imageView2 = (ImageView) inflate.findViewById(R.id.extendedCategoryImage);
								imageView2.setOnClickListener(holder.clickListener);
								// The view passed to clickListener carries the city id as its tag.
								imageView2.setTag(item.getId());
								imageView2.setLayoutParams(new RelativeLayout.LayoutParams((int) itemSizes[1], (int) (itemSizes[1] * 0.4f)));
								if (item.getLogo() != null && !item.getLogo().isEmpty()) {
									// Replaces a tablet or mobile segment in the logo name with
									// thumb, e.g. img_tablet.png becomes img_thumb.png.
									String logo = item.getLogo().replace("tablet", "thumb");
									String thumbLogo = logo.replace("mobile", "thumb");
									FlagHolder e_holder = new FlagHolder();
									Drawable backgroundImageByName2 = AppData.getInstance().getBackgroundImageByName2(thumbLogo, null, imageView2, true, true, true, e_holder);
									if (backgroundImageByName2 != null) {
										imageView2.setImageDrawable(backgroundImageByName2);
										// image_loaded_tag records the FlagHolder result:
										// notLoaded when the load call set active, else loaded;
										// nothing is set when no drawable comes back.
										if (e_holder.active) {
											imageView2.setTag(R.id.image_loaded_tag, "notLoaded");
										} else {
											imageView2.setTag(R.id.image_loaded_tag, "loaded");
										}
									}
								}
								// Item itemIndex goes into row itemIndex / columns, which this loop added when
								// it reached the first item of that row.
								LinearLayout linearLayout4 = (LinearLayout) holder.rowContainer.getChildAt(itemIndex / holder.adapter.columns);
								// If no row exists at that index, the card is dropped instead of
								// throwing.
								if (linearLayout4 != null) {
									linearLayout4.addView(inflate);
								}
								itemIndex++;
							}
							// Once the row is rebuilt, the activity's pendingClick flag goes from
							// true back to false; it is left as is when already false.
							hotelInfoStartPageActivity.pendingClick.compareAndSet(true, false);
						}
						holder.rowContainer.invalidate();
						return;
					}
					// For a country card, while a destination or initial city is set and
					// activeRegion is still null, each city is mapped to its country's bound
					// position and initialCityId is selected once its entry appears; a city whose
					// country code has not been bound yet gets no entry.
					if ((PreferenceStore.instance.getDestinationId() != null || holder.adapter.initialCityId != null) && holder.adapter.activeRegion == null) {
						for (int cityIndex = 0; cityIndex < holder.currentCity.items.size(); cityIndex++) {
							City city = (City) holder.currentCity.items.get(cityIndex);
							Integer num = (Integer) holder.adapter.countryPositions.get(city.getCountryId());
							if (num != null) {
								// E.g. a city in country AB, whose card was bound at position 3,
								// maps to 3_AB.
								holder.adapter.idToPosition.put(city.getId(), num + "_" + city.getCountryId());
								if (city.getId().equals(holder.adapter.initialCityId)) {
									setInitialCity(holder.adapter, holder.adapter.initialCityId);
									break;
								}
							}
						}
					}
				} catch (Exception e2) {
					// Each failure in the block above is logged and ends the bind, so the
					// country-card styling below is skipped.
					FileLogger.logErrorWithThrowable("LabelledImageExtendedRecyclerAdapterMgc", "Exception!!!", e2);
					return;
				}
			} catch (Exception e3) {
				FileLogger.logErrorWithThrowable("LabelledImageExtendedRecyclerAdapterMgc", "Exception!!!", e3);
				return;
			}
		} catch (Exception e4) {
			FileLogger.logErrorWithThrowable("LabelledImageExtendedRecyclerAdapterMgc", "Exception!!!", e4);
			return;
		}
		try {
			// Country-card styling runs only for types other than 4; the header margins are reset
			// to zero on every bind.
			ViewGroup.LayoutParams layoutParams5 = holder.headerLayout.getLayoutParams();
			((ViewGroup.MarginLayoutParams) layoutParams5).topMargin = (int) (holder.adapter.metrics.density * 0.0f);
			((ViewGroup.MarginLayoutParams) layoutParams5).bottomMargin = (int) (holder.adapter.metrics.density * 0.0f);
			holder.headerLayout.requestLayout();
			// Footer visibility and card background both follow selected and are set on every
			// bind, because a holder can be reused for another record.
			holder.footerLayout.setVisibility(View.INVISIBLE);
			if (holder.currentCity.selected) {
				holder.footerLayout.setVisibility(View.VISIBLE);
			}
			RelativeLayout relativeLayout = holder.cardLayout;
			if (relativeLayout != null) {
				if (holder.currentCity.selected) {
					relativeLayout.setBackground(hotelInfoStartPageActivity.getResources().getDrawable(R.drawable.shape_rectangle_solid_alpha));
				} else {
					relativeLayout.setBackground(hotelInfoStartPageActivity.getResources().getDrawable(R.drawable.labelled_image_extended_raw_plain_background));
				}
			}

			// The image path is built from the record's code, e.g. images/countries/AB.png; the
			// background is replaced only when a drawable comes back.
			Drawable drawableResourceByNameFromMedia = ResourceProvider.getInstance().getDrawableResourceByNameFromMedia(hotelInfoStartPageActivity, "images/countries/" + holder.currentCity.code + ".png", holder.backgroundLayout, null, 0, 0, true, true, false);
			if (drawableResourceByNameFromMedia != null) {
				holder.backgroundLayout.setBackground(drawableResourceByNameFromMedia);
			}
			holder.countryName.setText(holder.currentCity.name);
		} catch (Exception e5) {
			FileLogger.logErrorWithThrowable("LabelledImageExtendedRecyclerAdapterMgc", "Exception!!!", e5);

		}
	}

	/**
	 * Selects a city by id the same way a card click does: the stored position_countryId string
	 * becomes selectedTag, its prefix selectedPosition, and the activity gets that tag with the
	 * previous position appended, e.g. 3_AB_-1, and a null view. Nothing happens for a null id or
	 * one not yet in idToPosition; a position past the map size throws after previousPosition,
	 * selectedTag and selectedPosition are updated, and the error is only logged.
	 */
	public static void setInitialCity(CityAdapter cityAdapter, String initialCity) {
		if (initialCity != null) {
			if (cityAdapter.idToPosition.get(initialCity) != null) {
				try {
					cityAdapter.previousPosition = cityAdapter.selectedPosition;
					cityAdapter.selectedTag = (String) cityAdapter.idToPosition.get(initialCity);
					cityAdapter.selectedPosition = Integer.parseInt(cityAdapter.selectedTag.split("_")[0]);
					cityAdapter.selectedCity = (CountryRecord) getValueAt(cityAdapter.cities, cityAdapter.selectedPosition);
					String tag = cityAdapter.selectedTag + "_" + cityAdapter.previousPosition;
					HotelInfoStartPageActivity activity = cityAdapter.activity;
					if (activity != null) {
						activity.onTagClick(null, tag);
					}
				} catch (Exception e) {
					FileLogger.logErrorWithThrowable("LabelledImageExtendedRecyclerAdapterMgc", "Exception!!!", e);
				}
			}
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View inflate;
		// Type 4 gets the expanded-row layout, every other type the placeholder layout.
		if (viewType == 4) {
			inflate = androidx.recyclerview.widget.ViewHelpers.inflate(viewGroup, R.layout.extended_labelled_image_raw, viewGroup, false);
		} else {
			inflate = LayoutInflater.from(viewGroup.getContext()).inflate(this.placeholderLayoutId.intValue(), viewGroup, false);
		}
		View view = inflate;

		// Holders stay recyclable only when keepRecyclable is set; otherwise each is marked not
		// recyclable, so RecyclerView does not reuse it for other positions.
		if (keepRecyclable)
			return new CityViewHolder(this, view, viewType);

		CityViewHolder city_holder = new CityViewHolder(this, view, viewType);
		city_holder.setIsRecyclable(false);

		return city_holder;
	}
}
