/*
 * Feeds rows to an Android list either as a grid, where each row holds colNumber content posters,
 * or as a plain list with one title row per item. Items live in two parallel lists: originalData
 * holds only real items, and filledData holds the same items padded with NullGenericData
 * placeholders so that each section fills whole grid rows. When sections are used, each
 * SectionInfo records where its block starts in both lists, and getView uses those offsets to show
 * section titles and remove buttons. Callers register sections with addSection and then fill each
 * one with addSectionData. Clicks, removals, play and download actions go to the
 * OnGridItemClickedListener.
 */
package it.mediaset.premiumplay.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.mediaset.premiumplay.Constants;
import it.mediaset.premiumplay.R;
import it.mediaset.premiumplay.data.ServerDataManager;
import it.mediaset.premiumplay.data.model.ContentData;
import it.mediaset.premiumplay.data.model.GenericData;
import it.mediaset.premiumplay.dialog.CustomAlertDialog;
import it.mediaset.premiumplay.fragment.FavouritesFragment.SECTION_TYPE;
import it.mediaset.premiumplay.listener.OnGridItemClickedListener;
import it.mediaset.premiumplay.widget.LoadFadeImageView;
import it.mediaset.premiumplay.widget.RatingView;

import java.util.ArrayList;

/**
 * Rows are built by getView, and item clicks and removals are reported to the listener rather than
 * through AdapterView item selection.
 */
public class ContentGridAdapter extends BaseAdapter {

	/**
	 * Mode values for type: TYPE_GRID groups colNumber items per row, and TYPE_LIST shows one item
	 * per row.
	 */
	public static final int TYPE_GRID = 0;
	public static final int TYPE_LIST = 1;
	/**
	 * Content type given to every padding placeholder.
	 */
	public static final String CONTENT_TYPE_NULL = "NULL";

	private Context context;
	private int type;
	/**
	 * Real items in display order; list mode and list positions index this directly.
	 */
	private ArrayList<GenericData> originalData;
	/**
	 * originalData plus trailing placeholders after each block, so every section begins at a
	 * multiple of colNumber and starts a new grid row.
	 */
	private ArrayList<GenericData> filledData;
	private int colNumber;
	private OnGridItemClickedListener listener;
	/**
	 * Stays null when the second constructor is used, which makes the grid and list code skip
	 * section titles and remove buttons.
	 */
	private ArrayList<SectionInfo> sections;
	/**
	 * Title of the section that held the last clicked element; it is kept until the next click and
	 * read through getItemClickedSectionTitle.
	 */
	private String itemClickedSectionTitle;

	/**
	 * Read from a boolean resource. It decides whether section titles are shown and whether
	 * removals need a confirmation dialog.
	 */
	protected boolean isTablet = false;

	/**
	 * Starts empty with an empty section list; data arrives later through addSection followed by
	 * addSectionData.
	 */
	public ContentGridAdapter(Context context, int type, int colNumber, OnGridItemClickedListener listener) {
		this.context = context;
		this.type = type;
		this.originalData = new ArrayList<GenericData>();
		this.filledData = new ArrayList<GenericData>();
		this.colNumber = colNumber;
		this.listener = listener;
		this.sections = new ArrayList<ContentGridAdapter.SectionInfo>();
		isTablet = context.getResources().getBoolean(R.bool.isTablet);
	}

	/**
	 * Takes one flat block of items without sections. sections stays null and isTablet stays
	 * false.
	 */
	public ContentGridAdapter(Context context, int type, ArrayList<GenericData> data, int colNumber, OnGridItemClickedListener listener) {
		this.context = context;
		this.type = type;
		this.originalData = data;
		// filledData is a separate list, so the placeholders added below never enter the caller's
		// list.
		this.filledData = (ArrayList<GenericData>) data.clone();
		this.colNumber = colNumber;
		this.listener = listener;
		// Pads the block to whole rows: 7 items with colNumber 3 gives 7 % 3 = 1, so 2
		// placeholders are added and filledData holds 9.
		for (int i = 0; i < colNumber - data.size() % colNumber; i++) {
			filledData.add(new NullGenericData());
		}
	}

	@Override
	public int getCount() {
		if (filledData.size() == 0)
			return 0;

		// Grid mode counts rows of the padded list (9 filled items / 3 = 3 rows); list mode counts
		// real items only.
		return type == TYPE_GRID ? filledData.size() / colNumber : originalData.size();
	}

	@Override
	public Object getItem(int position) {
		// Not used: elements are reached by index inside getGridView and getListView.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		// BaseAdapter reports a single view type, so grid and list rows share one recycling pool;
		// that is why getView checks recycled views.
		return super.getItemViewType(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = null;
		if (type == TYPE_GRID) {
			// A recycled view is reused only if it contains the grid row container. After setType
			// switches mode, a recycled list row is discarded and a fresh grid row is inflated.
			v = convertView != null && convertView.findViewById(R.id.content_grid_row_elements_container) != null ? getGridView(position, convertView, parent) : getGridView(position, null, parent);
		}
		else if (type == TYPE_LIST) {
			v = convertView != null && convertView.findViewById(R.id.content_list_item_section_title) != null ? getListView(position, convertView, parent) : getListView(position, null, parent);
		}

		return v;
	}

	/**
	 * Fills one grid row with the elements at filled indices colNumber*position to
	 * colNumber*position+colNumber-1. An element view is rebuilt only when the item in that cell
	 * has changed.
	 */
	public View getGridView(final int position, View convertView, ViewGroup parent) {

		ViewGroup row;
		if (convertView == null) {
			row = (ViewGroup) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.content_grid_row, parent, false);
			// The no-op listener makes the row itself clickable; element clicks are handled by
			// listeners on each element view.
			row.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
				}
			});
		}
		else
			row = (ViewGroup) convertView;

		ViewGroup elementsContainer = (ViewGroup) row.findViewById(R.id.content_grid_row_elements_container);
		FrameLayout elementContainer;
		for (int k = 0; k < colNumber; k++) {
			// Index into filledData, not originalData: with colNumber 3, row 2, column 1 maps to
			// 3*2+1 = 7.
			final int index = colNumber * position + k;

			boolean elementInFavourites = false;
			boolean elementInWereSeeing = false;
			// Section membership is tested in padded coordinates. An index that falls on a
			// section's placeholder padding is therefore outside that section and gets no remove
			// button.
			if (sections != null) {
				for (SectionInfo section : sections) {
					// se l'elemento si trova nella sezione della lista dei
					// preferiti...
					if (section.isFavouriteSection() && section.getElementsNumber() != 0 && section.getFirstElementFilledIndex() <= index && index < section.getFirstElementFilledIndex() + section.getElementsNumber()) {
						elementInFavourites = true;
						break;
					} else {
						elementInFavourites = false;
					}
					// se l'elemento si trova nella sezione di elementi della
					// lista di ultimi visti...
					if (section.isSectionWereSeeing() && section.getElementsNumber() != 0 && section.getFirstElementFilledIndex() <= index && index < section.getFirstElementFilledIndex() + section.getElementsNumber()) {
						elementInWereSeeing = true;
						break;
					} else {
						elementInWereSeeing = false;
					}
				}
				// The section title belongs to the row, so it is decided once, from the first
				// column only. A row shows a title when a non-empty section starts at its first
				// filled index; because sections start on row boundaries, such a start can only
				// fall on column 0.
				if (k == 0) {
					TextView rowSectionTitle = (TextView) row.findViewById(R.id.content_grid_row_section_title);
					for (SectionInfo section : sections) {
						// Non-matching sections hide the title, so the final state comes from the
						// matching section, or stays hidden if none matches.
						if (section.getFirstElementFilledIndex() == index && section.getElementsNumber() != 0) {
							if (isTablet) {
								rowSectionTitle.setVisibility(View.VISIBLE);
								rowSectionTitle.setText(section.getSectionTitle());
								View separator = row.findViewById(R.id.content_grid_row_separator);
								separator.setVisibility(View.VISIBLE);
							}
							// Phones never show the title, even at a section start.
							if (!isTablet) rowSectionTitle.setVisibility(View.GONE);
							break;
						} else {
							rowSectionTitle.setVisibility(View.GONE);
							if (isTablet) {
								View separator = row.findViewById(R.id.content_grid_row_separator);
								separator.setVisibility(View.GONE);
							}
						}
					}
				}
			}

			// Column cells are created lazily, once per row view, and then reused when the row is
			// recycled.
			if (elementsContainer.getChildAt(k) == null) {
				elementContainer = new FrameLayout(context);
				// Zero width with weight 1 makes all colNumber cells share the row width equally.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, (android.view.ViewGroup.LayoutParams.WRAP_CONTENT), 1);
				elementsContainer.addView(elementContainer, k, lp);
			}

			// Cells past the end of filledData or holding a placeholder are emptied. Their tag is
			// left in place, but the child-count check below still forces a rebuild later.
			if (index < filledData.size() && !(filledData.get(index) instanceof NullGenericData)) {
				// The cell's tag holds the item last drawn there. The element is rebuilt only if
				// the cell is empty, has no tag, or shows a different content id, so scrolling
				// back to an unchanged row skips inflating views and loading the image again.
				if ((((ViewGroup) elementsContainer.getChildAt(k)).getChildCount() == 0 || elementsContainer.getChildAt(k).getTag() == null || ((GenericData) elementsContainer.getChildAt(k).getTag()).getContentId() != filledData.get(index).getContentId()))
				{
					// Cleaning up the element
					((ViewGroup) elementsContainer.getChildAt(k)).removeAllViews();

					// Check if the element is a collection
					boolean horizontalPoster = filledData.get(index).getContentType().equals("COLLECTION_NODE") || filledData.get(index).getContentType().equals("COLLECTION_LEAF") ? true : false;

					int id;

					// Reads the tablet flag again from resources; the remove-button listeners
					// below capture this local value.
					boolean isTablet = context.getResources().getBoolean(R.bool.isTablet);

					// Collection items use the horizontal layout on every device; other items use
					// a tablet or phone poster layout.
					if (isTablet) {
						if (horizontalPoster) id = R.layout.content_array_element_horizontal;
						else id = R.layout.content_array_element;
					} else {
						if (horizontalPoster) id = R.layout.content_array_element_horizontal;
						else id = R.layout.content_array_element_smartphone;
					}

					// Building the element
					View elementView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(id, (ViewGroup) elementsContainer.getChildAt(k), false);
					((FrameLayout.LayoutParams) elementView.getLayoutParams()).gravity = Gravity.CENTER;

					LoadFadeImageView imageView = (LoadFadeImageView) elementView.findViewById(R.id.content_array_element_imageview);

					// Image request parameters follow the poster shape: vertical by default, and
					// horizontal for collections.
					String imageServiceParams = Constants.PARAMS_IMAGE_SERVICE.VERTICAL;

					if (horizontalPoster) {
						// settaggio immagine
						imageView.setDefaultImageResource(R.drawable.infinity_placeholder_poster_horizontal);
						// The rating view is optional in the layouts, so it is checked for null
						// before being hidden.
						if (elementView.findViewById(R.id.content_array_element_rating) != null) elementView.findViewById(R.id.content_array_element_rating).setVisibility(View.GONE);
						imageServiceParams = Constants.PARAMS_IMAGE_SERVICE.HORIZONTAL_COLLECTION;
					} else {
						// settaggio immagine
						imageView.setDefaultImageResource(R.drawable.infinity_placeholder_poster);
						// Vertical posters get the item's average rating set on the rating view,
						// but the view stays hidden.
						if (elementView.findViewById(R.id.content_array_element_rating) != null) {
							elementView.findViewById(R.id.content_array_element_rating).setVisibility(View.GONE);
							((RatingView) elementView.findViewById(R.id.content_array_element_rating)).setRating(filledData.get(index).getAverageRating());
						}
						// Favourites take precedence over were-seeing, matching the membership
						// flags computed above.
						if (elementInFavourites) {
							elementView.findViewById(R.id.content_array_element_remove_button).setVisibility(View.VISIBLE);
							elementView.findViewById(R.id.content_array_element_remove_button).setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									// Phones ask for confirmation first, and the listener is
									// called only on the positive button; tablets call the
									// listener at once.
									if (!isTablet) {
										CustomAlertDialog.makeDialog((Activity) context, null, "Sei sicuro di voler rimuovere il contenuto da \"Preferiti\"?", true, true, true, "si", "no", Gravity.CENTER, false, false, new CustomAlertDialog.CustomAlertDialogListener() {

											@Override
											public void onPositiveButtonPressed() {

												listener.onGridItemRemoveFavouriteClicked(filledData.get(index), index);

											}

											@Override
											public void onNegativeButtonPressed() {
											}
										}).show();
									}
									// index is the padded filledData index, and it is passed to
									// the listener as it is.
									if (isTablet) {
										listener.onGridItemRemoveFavouriteClicked(filledData.get(index), index);
									}
								}
							});
						} else if (elementInWereSeeing) {
							elementView.findViewById(R.id.content_array_element_remove_button).setVisibility(View.VISIBLE);
							elementView.findViewById(R.id.content_array_element_remove_button).setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									if (!isTablet) {
										CustomAlertDialog.makeDialog((Activity) context, null, "Sei sicuro di voler rimuovere il contenuto da \"Ultimi Visti\"?", true, true, true, "si", "no", Gravity.CENTER, false, false, new CustomAlertDialog.CustomAlertDialogListener() {

											@Override
											public void onPositiveButtonPressed() {

												listener.onGridItemRemoveWereSeeingClicked(filledData.get(index), index);

											}

											@Override
											public void onNegativeButtonPressed() {
											}
										}).show();
									}
									if (isTablet) {
										listener.onGridItemRemoveWereSeeingClicked(filledData.get(index), index);
									}
								}
							});
						} else {
							elementView.findViewById(R.id.content_array_element_remove_button).setVisibility(View.GONE);
						}
					}
					// Loads the poster into the image view, using the placeholder set above as the
					// default image.
					ServerDataManager.getInstance().getImage(imageView, filledData.get(index).getUrlPictures(), imageServiceParams);

					// setting the listener
					if (listener != null)
						elementView.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// Passes the clicked section's real items to the listener,
								// filledData from the section's first filled index to that index
								// plus elementsNumber, so the padding after the block is left out.
								// If no section contains the index, start and end stay 0 and an
								// empty list is sent.
								if (sections != null) {
									int start = 0;
									int end = 0;
									for (SectionInfo section : sections) {
										// The first matching section wins and its title is stored
										// for getItemClickedSectionTitle.
										if (section.getFirstElementFilledIndex() <= index && index < section.getFirstElementFilledIndex() + section.getElementsNumber()) {
											start = section.getFirstElementFilledIndex();
											end = section.getFirstElementFilledIndex() + section.getElementsNumber();
											itemClickedSectionTitle = section.sectionTitle;
											break;
										}
									}
									ArrayList<GenericData> data = new ArrayList<GenericData>();
									for (int i = start; i < end; i++) {
										data.add(filledData.get(i));
									}
									listener.onGridItemClicked(data, filledData.get(index));
								} else {
									// Without sections, filledData begins with a clone of
									// originalData, so its first originalData.size() entries are
									// exactly the real items.
									ArrayList<GenericData> data = new ArrayList<GenericData>();
									for (int i = 0; i < originalData.size(); i++) {
										data.add(filledData.get(i));
									}
									listener.onGridItemClicked(data, filledData.get(index));
								}
							}
						});

					((ViewGroup) elementsContainer.getChildAt(k)).addView(elementView);
					// Records the item drawn here, which the rebuild check above compares against
					// on the next bind.
					elementsContainer.getChildAt(k).setTag(filledData.get(index));
				}
			}
			else
				((ViewGroup) elementsContainer.getChildAt(k)).removeAllViews();
		}

		return row;
	}

	/**
	 * Binds one real item per row, so sections are matched against firstElementIndex, the unpadded
	 * offset into originalData.
	 */
	public View getListView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.favourite_content_list_item, parent, false);
		}
		final int pos = position;
		if (sections != null) {
			TextView sectionTitle = (TextView) convertView.findViewById(R.id.content_list_item_section_title);
			for (SectionInfo section : sections) {
				// se l'elemento si trova nella sezione della lista dei
				// preferiti...
				if (section.isFavouriteSection() && section.getElementsNumber() != 0 && section.getFirstElementIndex() <= position && position < section.getFirstElementIndex() + section.getElementsNumber()) {
					// The same remove button serves both favourites and were-seeing; only the
					// listener callback differs.
					convertView.findViewById(R.id.content_list_item_remove_fav_button).setVisibility(View.VISIBLE);
					convertView.findViewById(R.id.content_list_item_remove_fav_button).setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							listener.onGridItemRemoveFavouriteClicked(originalData.get(pos), pos);
						}
					});
					break;
				} else {
					convertView.findViewById(R.id.content_list_item_remove_fav_button).setVisibility(View.INVISIBLE);
				}
				// se l'elemento si trova nella sezione di elementi della lista
				// di ultimi visti...
				if (section.isSectionWereSeeing() && section.getElementsNumber() != 0 && section.getFirstElementIndex() <= position && position < section.getFirstElementIndex() + section.getElementsNumber()) {
					convertView.findViewById(R.id.content_list_item_remove_fav_button).setVisibility(View.VISIBLE);
					convertView.findViewById(R.id.content_list_item_remove_fav_button).setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							listener.onGridItemRemoveWereSeeingClicked(originalData.get(pos), pos);
						}
					});
					break;
				} else {
					convertView.findViewById(R.id.content_list_item_remove_fav_button).setVisibility(View.INVISIBLE);
				}
			}

			// As in grid mode, a title appears only on a tablet and only on the first row of a
			// non-empty section.
			for (SectionInfo section : sections) {
				if (section.getFirstElementIndex() == position && section.getElementsNumber() != 0) {
					if (isTablet) {
						sectionTitle.setVisibility(View.VISIBLE);
						convertView.findViewById(R.id.content_list_item_top_line).setVisibility(View.VISIBLE);
						sectionTitle.setText(section.getSectionTitle());
					}
					if (!isTablet) {
						sectionTitle.setVisibility(View.GONE);
						convertView.findViewById(R.id.content_list_item_top_line).setVisibility(View.GONE);
					}
					break;
				} else {
					sectionTitle.setVisibility(View.GONE);
					convertView.findViewById(R.id.content_list_item_top_line).setVisibility(View.GONE);
				}
			}
		}

		// Alternates row backgrounds by position parity.
		convertView.findViewById(R.id.content_list_item_row).setBackgroundResource(position % 2 == 0 ? R.drawable.infinity_list_clean_odd_bkg : R.drawable.infinity_list_clean_even_bkg);
		((TextView) convertView.findViewById(R.id.content_list_item_title)).setText(originalData.get(position).getContentTitle());
		convertView.findViewById(R.id.content_list_item_title).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Builds the clicked section's slice of originalData, using the same rules as the
				// grid click handler but in unpadded coordinates.
				if (sections != null) {
					int start = 0;
					int end = 0;
					for (SectionInfo section : sections) {
						if (section.getFirstElementIndex() <= pos && pos < section.firstElementIndex + section.getElementsNumber()) {
							start = section.getFirstElementIndex();
							end = section.getFirstElementIndex() + section.getElementsNumber();
							itemClickedSectionTitle = section.sectionTitle;
							break;
						}
					}
					ArrayList<GenericData> data = new ArrayList<GenericData>();
					for (int i = start; i < end; i++) {
						data.add(originalData.get(i));
					}
					listener.onGridItemClicked(data, originalData.get(pos));
				} else {
					ArrayList<GenericData> data = new ArrayList<GenericData>();
					for (int i = 0; i < originalData.size(); i++) {
						data.add(originalData.get(i));
					}
					listener.onGridItemClicked(data, originalData.get(pos));
				}
			}
		});
		((TextView) convertView.findViewById(R.id.content_list_item_info)).setText(originalData.get(position).getContentType());

		// Play and download callbacks carry no item or position.
		convertView.findViewById(R.id.content_list_item_play_button).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onGridItemPlayClicked();
			}
		});

		convertView.findViewById(R.id.content_list_item_download_button).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onGridItemDownloadClicked();
			}
		});

		return convertView;
	}

	/**
	 * categoryChild must be a ContentData, or the casts throw ClassCastException. The title is the
	 * upper-cased content title, or the upper-cased category name when that title is null or
	 * empty. The section is appended unpopulated and empty, and its offsets are set later by
	 * addSectionData.
	 */
	public void addSection(GenericData categoryChild, SECTION_TYPE sectionType) {
		String title;
		if (((ContentData) categoryChild).getContentTitle() != null && !((ContentData) categoryChild).getContentTitle().isEmpty()) {
			title = ((ContentData) categoryChild).getContentTitle().toUpperCase();
		} else {
			title = ((ContentData) categoryChild).getCategoryName().toUpperCase();
		}
		sections.add(new SectionInfo(((ContentData) categoryChild).getCategoryId(), title, sectionType));
	}

	/**
	 * Removes at most the first section with that id. The break also ends the for-each loop right
	 * after the removal, before the iterator could see the changed list.
	 */
	public void removeSection(int arrayId) {
		for (SectionInfo section : sections) {
			if (section.getSectionId() == arrayId) {
				sections.remove(section);
				break;
			}
		}
	}

	/**
	 * Fills the section whose id equals arrayId with arrayContentList, unless it has already been
	 * populated. Offsets are the sums over all other sections, so the new block is appended after
	 * all data already held. Blocks therefore appear in the order their data arrives.
	 */
	public void addSectionData(int arrayId, ArrayList<GenericData> arrayContentList) {
		// On phones, all earlier data and every section count are cleared first. Offsets then come
		// out as 0, and the new block becomes the only content shown.
		if (!isTablet) {
			originalData = new ArrayList<GenericData>();
			filledData = new ArrayList<GenericData>();
			for (SectionInfo section : sections) {
				section.setElementsNumber(0);
				section.setNullElementsNumber(0);
			}
		}
		// i ends as the position of the matching section in sections; insertIndex and
		// insertFilledIndex sum the real and the padded sizes of every other section.
		int i = 0;
		int insertIndex = 0;
		int insertFilledIndex = 0;
		int nullElementsNumber = 0;
		boolean addIndex = true;
		for (SectionInfo section : sections) {
			if (section.getSectionId() == arrayId) addIndex = false;
			else {
				if (addIndex) i++; // Incrementa l'indice della sezione finch√®
									// non si trova la sezione con l'id
									// cercato, in modo che i sia pari
									// all'indice della sezione con id=arrayId
									// nella lista delle sezioni
				insertIndex += section.getElementsNumber();
				insertFilledIndex += section.getElementsNumber() + section.getNullElementsNumber();
			}
		}

		// Example with colNumber 3: section A already holds 5 items and 1 placeholder. Adding 4
		// items to B gives insertIndex 5 and insertFilledIndex 6, and B gets 4 % 3 = 1, so 2
		// placeholders. B then fills filled indices 6 to 11, which are rows 2 and 3.
		if (i < sections.size() && !sections.get(i).isPopulated()) {
			sections.get(i).setElementsNumber(arrayContentList.size());
			sections.get(i).setFirstElementIndex(insertIndex);
			sections.get(i).setFirstElementFilledIndex(insertFilledIndex);

			ArrayList<GenericData> newFilledData = (ArrayList<GenericData>) arrayContentList.clone();
			for (int k = 0; k < colNumber - arrayContentList.size() % colNumber; k++) {
				newFilledData.add(new NullGenericData());
				nullElementsNumber++;
			}
			sections.get(i).setNullElementsNumber(nullElementsNumber);
			// Both lists are extended at their own offsets, so the padded and unpadded positions
			// of every section stay in step.
			filledData.addAll(insertFilledIndex, newFilledData);
			originalData.addAll(insertIndex, arrayContentList);
			notifyDataSetChanged();
		}
		// Marks the section populated even when it was already populated; isFullyPopulated checks
		// this flag.
		sections.get(i).setPopulated(true);
	}

	/**
	 * Removes one item and keeps the padded layout stable. The first section of the given type
	 * gives up one real slot and gains one placeholder, so filledData keeps its length and later
	 * sections keep their filled offsets.
	 */
	public void removeElementFromSection(GenericData favouriteContent, SECTION_TYPE sectionType) {
		// Removes only the first equal entry from originalData.
		originalData.remove(favouriteContent);
		for (int i = 0; i < filledData.size(); i++) {
			if (filledData.get(i).equals(favouriteContent)) {
				filledData.remove(i);
			}
		}
		// Example: a section at filled index 0 with 4 items and 2 placeholders becomes 3 items and
		// 3 placeholders, and the new placeholder goes in at 0 + 3 = 3.
		boolean removed = false;
		for (SectionInfo section : sections) {
			if (removed) {
				// Sections after the changed one shift down by one in originalData, since it lost
				// one item.
				section.firstElementIndex--;
			} else if (section.sectionType == sectionType) {
				section.elementsNumber--;
				section.nullElementsNumber++;
				filledData.add(section.firstElementFilledIndex + section.elementsNumber, new NullGenericData());
				removed = true;
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * True when every section has received data, and also when there are no sections.
	 */
	public boolean isFullyPopulated() {
		for (SectionInfo section : sections) {
			if (!section.isPopulated()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Switches between grid and list and redraws; getView then drops recycled rows that belong to
	 * the other mode.
	 */
	public void setType(int type) {
		this.type = type;
		notifyDataSetChanged();
	}

	/**
	 * Null until an element inside a section has been clicked.
	 */
	public String getItemClickedSectionTitle() {
		return itemClickedSectionTitle;
	}

	/**
	 * Position and size of one section's block. firstElementIndex counts in originalData,
	 * firstElementFilledIndex counts in filledData, and nullElementsNumber is the number of
	 * placeholders that follow the block in filledData.
	 */
	private class SectionInfo {

		private int sectionId;
		private int firstElementIndex;
		private int elementsNumber;
		private int firstElementFilledIndex;
		private int nullElementsNumber;
		private String sectionTitle;
		/**
		 * Set once the section's data has arrived, so addSectionData does not insert it twice.
		 */
		private boolean populated;
		private SECTION_TYPE sectionType;

		public SectionInfo(int sectionId, String title, SECTION_TYPE sectionType) {
			this.sectionId = sectionId;
			this.sectionTitle = title;
			this.populated = false;
			this.sectionType = sectionType;
		}

		/**
		 * Removal from a favourites section is reported through onGridItemRemoveFavouriteClicked.
		 */
		public boolean isFavouriteSection() {
			return sectionType == SECTION_TYPE.FAVORITES ? true : false;
		}

		public boolean isSectionWereSeeing() {
			return sectionType == SECTION_TYPE.WERE_SEEING ? true : false;
		}

		public int getSectionId() {
			return sectionId;
		}

		public void setSectionId(int sectionId) {
			this.sectionId = sectionId;
		}

		public int getFirstElementIndex() {
			return firstElementIndex;
		}

		public void setFirstElementIndex(int firstElementIndex) {
			this.firstElementIndex = firstElementIndex;
		}

		public int getFirstElementFilledIndex() {
			return firstElementFilledIndex;
		}

		public void setFirstElementFilledIndex(int firstElementFilledIndex) {
			this.firstElementFilledIndex = firstElementFilledIndex;
		}

		public String getSectionTitle() {
			return sectionTitle;
		}

		public void setSectionTitle(String title) {
			this.sectionTitle = title;
		}

		public int getElementsNumber() {
			return elementsNumber;
		}

		public void setElementsNumber(int elementsNumber) {
			this.elementsNumber = elementsNumber;
		}

		public int getNullElementsNumber() {
			return nullElementsNumber;
		}

		public void setNullElementsNumber(int nullElementsNumber) {
			this.nullElementsNumber = nullElementsNumber;
		}

		public boolean isPopulated() {
			return populated;
		}

		public void setPopulated(boolean populated) {
			this.populated = populated;
		}
	}

	/**
	 * Padding item in filledData; the grid recognises it with instanceof and leaves its cell
	 * empty.
	 */
	private class NullGenericData extends GenericData {

		public NullGenericData() {
			super(CONTENT_TYPE_NULL);
		}
	}

}
