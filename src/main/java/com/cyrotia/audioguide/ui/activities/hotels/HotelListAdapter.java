/*
 * Feeds one RecyclerView with cards whose kind is fixed per adapter by viewType: pill cards,
 * health rows with optional spacer rows, or footprint rows. The hosting screen fills items,
 * layoutResId, textSize, metrics, padding and availableWidth before the list is shown.
 * onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder routes to one
 * of three binders that tag the card with its id, space it by text size and size its image. The
 * holders share this adapter, including the click debounce timestamp they read and update.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import crashlog.FileLogger;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.R;

import java.util.ArrayList;


public final class HotelListAdapter extends RecyclerView.Adapter
{
  // 0: self-protection items, 1: health items, any other value: footprint items
  public final int viewType;
  /**
   * Untyped list whose element class must match viewType: PillItem for 0, LabelEntry for 1,
   * TextPair otherwise; it must be non-null before the list asks for its count.
   */
  public ArrayList items;
  public float padding;
  public DisplayMetrics metrics;
  /**
   * Text size level 0, 1 or 2, choosing a card spacing of 18, 28 or 34 dp; above 0 the card image
   * is also resized.
   */
  public int textSize;
  /**
   * Layout for each regular row; it is unboxed when inflating, so it must be set before the first
   * holder is created.
   */
  public Integer layoutResId;
  /**
   * Card width before padding; the binders subtract padding twice and multiply by metrics.density
   * to get pixels.
   */
  public float availableWidth;
  // Time of the last handled click, used to debounce clicks
  public long lastClickTime;

  public HotelListAdapter(int viewType)
  {
    super();
    this.viewType = viewType;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
  {
    switch (viewType)
    {
    case 0:
      onBindPill((CardViewHolder) viewHolder, position);
      break;
    case 1:
      onBindWell((ItemViewHolder) viewHolder, position);
      break;
    default:
      onBindFoot((FootprintViewHolder) viewHolder, position);
      break;
    }
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup container, int viewType)
  {
    View view;
    RecyclerView.ViewHolder holder;
    LayoutInflater inflater;

    // Switches on the adapter-wide type; the viewType parameter only matters for health lists,
    // where getItemViewType passes each entry's count.
    switch (this.viewType)
    {
    case 0:
      inflater = LayoutInflater.from(container.getContext());
      view = inflater.inflate(layoutResId, container, false);
      holder = new CardViewHolder(this, view);
      break;
    case 1:
      // A count of 1 marks a spacer row, which gets the invisible bottom margin layout instead of
      // a card.
      if (viewType == 1)
      {
        view = androidx.recyclerview.widget.ViewHelpers.inflate(container, R.layout.invisible_bottom_margin, container, false);
      }
      else
      {
        inflater = LayoutInflater.from(container.getContext());
        view = inflater.inflate(layoutResId, container, false);
      }

      holder = new ItemViewHolder(this, view, viewType);
      break;
    default:
      inflater = LayoutInflater.from(container.getContext());
      view = inflater.inflate(layoutResId, container, false);
      holder = new FootprintViewHolder(this, view);
      break;
    }

    return holder;
  }

  @Override
  public int getItemCount()
  {
    return items.size();
  }

  @Override
  public int getItemViewType(int position)
  {
    // Health lists return the entry's count, so spacer rows (count 1) get their own view type and
    // RecyclerView keeps them apart from card holders; the other lists use a single view type.
    if (viewType == 1)
    {
      LabelEntry entry = (LabelEntry) items.get(position);
      return entry.count;
    }
    else if (viewType != 0)
    {
      TextPair item = (TextPair) items.get(position);
      return 0;
    }
    else
    {
      PillItem item = (PillItem) items.get(position);
      return 0;
    }
  }

  private void onBindFoot(FootprintViewHolder holder, int position)
  {
    TextPair entry;
    ViewGroup.MarginLayoutParams params;
    HotelListAdapter adapter = holder.adapter;
    View view = holder.cardView;

    try
    {
      // Without the entry and the card's margin parameters nothing else can be bound, so a failure
      // here is logged and the row is left as it was.
      entry = (TextPair) adapter.items.get(position);
      view.setTag(entry.label);
      params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
      // The bottom margin is reset first because the holder may be recycled; a textSize outside 0
      // to 2 leaves it at 0.
      params.bottomMargin = 0;
    }
    catch (Exception e)
    {
      FileLogger.error("MyFootprintActivity", "Exception!!!", e);
      return;
    }

    int textSize = adapter.textSize;
    final DisplayMetrics metrics = adapter.metrics;

    try
    {
      // Pixels are the dp value times density; e.g. textSize 1 at density 2.0 gives 28 * 2.0 = 56
      // px.
      if (textSize == 0)
      {
        params.bottomMargin = (int) (18 * metrics.density);
      }
      else if (textSize == 1)
      {
        params.bottomMargin = (int) (28 * metrics.density);
      }
      else if (textSize == 2)
      {
        params.bottomMargin = (int) (34 * metrics.density);
      }

      // Only the first card also gets the same margin on top, so the gap above the list matches
      // the gaps between cards.
      if (position == 0)
      {
        params.topMargin = params.bottomMargin;
      }
      else
      {
        params.topMargin = 0;
      }

      // The margins were edited in place, so requestLayout is needed for them to take effect.
      view.requestLayout();
      holder.titleView.setText(entry.value);
      holder.container.setVisibility(View.VISIBLE);
      // The holder handles the click and reads back the label set as the tag above.
      view.setOnClickListener(holder);
      holder.subtitleView.setVisibility(View.GONE);
      holder.footerView.setVisibility(View.GONE);

      if (textSize > 0)
      {
        // With availableWidth 360, padding 20 and density 2.0 the image height is (360 - 40) * 2.0
        // = 640 px and its width 640 / 1.75 = 365 px after truncation.
        int imageSize = (int) (((adapter.availableWidth - adapter.padding * 2) * metrics.density) / 1.75F);
        LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(imageSize, (int) ((adapter.availableWidth - adapter.padding * 2) * metrics.density));
        holder.imageView.setLayoutParams(imageLayoutParams);
      }
    }
    catch (Exception e)
    {
      FileLogger.error("MyFootprintActivity", "Exception!!!", e);
    }
  }

  private void onBindPill(CardViewHolder holder, int position)
  {
    TextView example = holder.detailView;
    TextView subTitle = holder.subtitleView;
    HotelListAdapter adapter = holder.adapter;
    View view = holder.cardView;
    PillItem item;
    ViewGroup.MarginLayoutParams params;

    try
    {
      item = (PillItem) adapter.items.get(position);
      view.setTag(item.id);
      params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
      params.bottomMargin = 0;
    }
    catch (Exception e)
    {
      FileLogger.error("HotelInfoSelfProtectionMainActivity", "Exception!!!", e);
      return;
    }

    int textSize = adapter.textSize;
    final DisplayMetrics metrics = adapter.metrics;

    try
    {
      if (textSize == 0)
      {
        params.bottomMargin = (int) (18 * metrics.density);
      }
      else if (textSize == 1)
      {
        params.bottomMargin = (int) (28 * metrics.density);
      }
      else if (textSize == 2)
      {
        params.bottomMargin = (int) (34 * metrics.density);
      }

      if (position == 0)
      {
        params.topMargin = params.bottomMargin;
      }
      else
      {
        params.topMargin = 0;
      }

      view.requestLayout();
      holder.titleView.setText(item.title);
      holder.extraLayout.setVisibility(View.VISIBLE);
      view.setOnClickListener(holder);
      // Subtitle and detail are hidden first and shown only when the item has text, so a recycled
      // card does not keep the previous item's lines.
      subTitle.setVisibility(View.GONE);
      String subtitle = item.subtitle;

      if (subtitle != null)
      {
        subTitle.setText(subtitle);
        subTitle.setVisibility(View.VISIBLE);
      }

      example.setVisibility(View.GONE);
      String detail = item.detail;

      if (detail != null)
      {
        example.setText(detail);
        example.setVisibility(View.VISIBLE);
      }

      if (textSize > 0)
      {
        int imageSize = (int) (((adapter.availableWidth - adapter.padding * 2) * metrics.density) / 1.75F);
        LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(imageSize,
            (int) ((adapter.availableWidth - adapter.padding * 2) * metrics.density));
        holder.imageView.setLayoutParams(imageLayoutParams);
      }
    }
    catch (Exception e)
    {
      FileLogger.error("HotelInfoSelfProtectionMainActivity", "Exception!!!", e);
    }
  }

  private void onBindWell(ItemViewHolder holder, int position)
  {
    LabelEntry entry;
    ViewGroup.MarginLayoutParams params;
    HotelListAdapter adapter = holder.adapter;
    View view = holder.cardView;

    try
    {
      entry = (LabelEntry) adapter.items.get(position);

      // A count of 1 is a spacer row: its header is hidden, the spacer's top margin is zeroed and
      // no tag, listener or spacing is applied.
      if (entry.count == 1)
      {
        LinearLayout container = holder.itemView.findViewById(R.id.empty_height);
        params = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
        holder.headerText.setVisibility(View.GONE);
        params.topMargin = 0;
        return;
      }

      view.setTag(entry.label);
      params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
      params.bottomMargin = 0;
    }
    catch (Exception e)
    {
      FileLogger.error("HotelInfoStartHealthActivity", "Exception!!!", e);
      return;
    }

    int textSize = adapter.textSize;
    final DisplayMetrics metrics = adapter.metrics;

    try
    {
      // Unlike the other two binders, the first health card keeps a zero bottom margin and its top
      // margin is not touched; spacing applies from the second card on.
      if (position > 0)
      {
        if (textSize == 0)
        {
          params.bottomMargin = (int) (18 * metrics.density);
        }
        else if (textSize == 1)
        {
          params.bottomMargin = (int) (28 * metrics.density);
        }
        else if (textSize == 2)
        {
          params.bottomMargin = (int) (34 * metrics.density);
        }
      }

      view.requestLayout();
      holder.titleView.setText(entry.text);
      holder.container.setVisibility(View.VISIBLE);
      view.setOnClickListener(holder);
      holder.subtitleView.setVisibility(View.GONE);
      holder.detailView.setVisibility(View.GONE);

      if (textSize > 0)
      {
        // Same sizing as the other binders, applied to the icon view.
        int imageSize = (int) (((adapter.availableWidth - adapter.padding * 2) * metrics.density) / 1.75F);
        LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(imageSize,
            (int) ((adapter.availableWidth - adapter.padding * 2) * metrics.density));
        holder.iconView.setLayoutParams(imageLayoutParams);
      }
    }
    catch (Exception e)
    {
      FileLogger.error("HotelInfoStartHealthActivity", "Exception!!!", e);
    }
  }
}
