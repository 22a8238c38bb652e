/*
 * Holds the photo items read from a media cursor, the subset the user has selected, and an
 * id-to-position map used to attach thumbnail files. parse builds the list and the map, and can
 * also join a thumbnail cursor by image id. addSelected and removeSelected manage the selection
 * and compare items by uri, not by identity. getItemList and getSelectedItemList return the live
 * lists, so callers share this state.
 */
package com.torverex.photopicker.data;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.LongSparseArray;

import com.facebook.common.internal.Objects;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PhotoDataModel {
  private List<PhotoItem> photoItems = new ArrayList<PhotoItem>();
  private List<PhotoItem> selectedItems = new ArrayList<PhotoItem>();
  private boolean isSingleSelected;
  /**
   * Maps a media id to the item's index in photoItems; parse fills it.
   */
  private LongSparseArray<Integer> idMap = new LongSparseArray<Integer>();

  public PhotoDataModel(List<PhotoItem> photoItems) {
    this.photoItems.clear();
    // Copies the caller's list, so later changes to that list do not alter this model.
    this.photoItems.addAll(photoItems);
  }

  public void setSingleSelected(boolean singleSelected) {
    isSingleSelected = singleSelected;
  }

  public void setSelectedItemList(List<PhotoItem> selectedItems) {
    // A null argument leaves the current selection as it was.
    if (selectedItems != null) {
      this.selectedItems.clear();
      this.selectedItems.addAll(getFullInfoSelectedItems(selectedItems));
    }
  }

  @NonNull
  public List<PhotoItem> getItemList() {
    return photoItems;
  }

  public boolean isSingleSelected() {
    return isSingleSelected;
  }

  /**
   * 获取已选择的照片列表
   */
  @NonNull
  public List<PhotoItem> getSelectedItemList() {
    return selectedItems;
  }

  public LongSparseArray<Integer> getIdMap() {
    return idMap;
  }

  public void setIdMap(LongSparseArray<Integer> idMap) {
    this.idMap = idMap;
  }

  @NonNull
  public static PhotoDataModel parse(@NonNull Cursor photoCursor) {

    List<PhotoItem> photoItems = new ArrayList<PhotoItem>();

    // moveToNext reads on from the cursor's current position, so a fresh cursor yields every row;
    // unsupported types are skipped.
    while (photoCursor.moveToNext()) {
      PhotoItem photoItem = PhotoItem.valueOf(photoCursor);
      if (photoItem.isSupportedType()) {
        photoItems.add(photoItem);
      }
    }
    LongSparseArray<Integer> idMap = new LongSparseArray<Integer>();
    for (int i = 0; i < photoItems.size(); i++) {
      // Indices refer to the filtered list, and a repeated id keeps the later index.
      idMap.put(photoItems.get(i).getId(), i);
    }
    PhotoDataModel photoDataModel = new PhotoDataModel(photoItems);
    photoDataModel.setIdMap(idMap);
    return photoDataModel;
  }

  @NonNull
  public static PhotoDataModel parse(@NonNull Cursor photoCursor, @Nullable Cursor thumbnailCursor) {
    PhotoDataModel photoDataModel = parse(photoCursor);
    if (thumbnailCursor != null) {
      LongSparseArray<Integer> idMap = photoDataModel.getIdMap();
      List<PhotoItem> photoItems = photoDataModel.getItemList();
      // With no items there is nothing to attach thumbnails to.
      if (idMap == null || idMap.size() == 0 || photoItems.size() == 0) {
        return photoDataModel;
      }
      while (thumbnailCursor.moveToNext()) {
        long imageId = thumbnailCursor.getLong(thumbnailCursor.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID));
        String data = thumbnailCursor.getString(thumbnailCursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA));
        Integer index = idMap.get(imageId);
        // The bounds check guards against a map set through setIdMap that no longer matches the
        // list.
        if (index != null && index >= 0 && index < photoItems.size()) {
          photoItems.get(index).setThumbUri(Uri.fromFile(new File(data)));
        }
      }
    }
    return photoDataModel;
  }

  private List<PhotoItem> getFullInfoSelectedItems(List<PhotoItem> items) {
    List<PhotoItem> result = new ArrayList<PhotoItem>();
    List<Uri> uriList = new ArrayList<Uri>();
    for (PhotoItem item : items) {
      if (item.getUri() != null) {
        uriList.add(item.getUri());
      }
    }
    // Returns the model's own instances for the given uris, in list order; items with null uris or
    // not in the list are dropped.
    for (PhotoItem item : getItemList()) {
      if (uriList.contains(item.getUri())) {
        result.add(item);
      }
    }
    return result;
  }

  private boolean containSelected(PhotoItem selected) {
    for (PhotoItem item : selectedItems) {
      if (item != null && selected != null && Objects.equal(item.getUri(), selected.getUri())) {
        return true;
      }
    }
    return false;
  }

  /**
   * 添加已选择的图片
   * 返回true表示添加成功
   */
  public boolean addSelected(PhotoItem photoItem) {

    boolean success;
    if (isSingleSelected) {
      // Reselecting the current item counts as success and leaves the list unchanged.
      if (containSelected(photoItem)) {
        success = true;
      } else {
        // Clearing before adding keeps at most one item in single mode.
        selectedItems.clear();
        success = selectedItems.add(photoItem);
      }
    } else {
      // In multi mode an item whose uri is already selected is refused.
      success = !containSelected(photoItem) && selectedItems.add(photoItem);
    }
    return success;
  }

  public boolean removeSelected(PhotoItem photoItem) {
    for (Iterator<PhotoItem> it = selectedItems.iterator(); it.hasNext(); ) {
      PhotoItem item = it.next();
      // Only the first uri match is removed; the method returns false if there is none.
      if (item != null && photoItem != null) {
        Uri oneUri = item.getUri();
        Uri twoUri = photoItem.getUri();
        if (Objects.equal(oneUri, twoUri)) {
          it.remove();//使用迭代器的remove()方法删除元素
          return true;
        }
      }
    }
    return false;
  }

  public void updateSelected() {
    if (!selectedItems.isEmpty()) {
      List<Uri> uriList = new ArrayList<Uri>();
      for (PhotoItem item : selectedItems) {
        if (item.getUri() != null) {
          uriList.add(item.getUri());
        }
      }
      for (PhotoItem item : getItemList()) {
        if (uriList.contains(item.getUri())) {
          // Marks list items whose uri is selected; items already marked stay marked even if they
          // are no longer selected.
          item.setSelected(true);
        }
      }
    }
  }
}
