/*
 * Flattens a list of pages into one adapter list. Each non-empty page contributes a header, then
 * one picture item per file that points back to that header, then a divider.
 */
package app.filebrowser;

import java.util.ArrayList;
import java.util.List;

import app.filelist.FileItem;
import app.filelist.FileListPage;
import app.files.DividerItem;
import app.files.GroupHeaderItem;
import app.files.ListGroupItem;
import app.files.PictureGroupItem;

public class GroupedItemBuilder {

  public static List<ListGroupItem> buildItemList(List<FileListPage> pageList) {
    List<ListGroupItem> itemList = new ArrayList<>();

    for (int i = 0, size = pageList.size(); i < size; i++) {
      FileListPage page = pageList.get(i);

      // Null pages, pages whose total is 0 and pages with null items are skipped entirely and emit
      // no header or divider.
      if (page != null && page.total != 0 && page.items != null) {
        // Positions are computed before the header is added. With 5 items already present and 3
        // page items, the header lands at index 5, firstPos is 6 and lastPos is 8. The header's
        // count comes from page.total, not from items.size().
        GroupHeaderItem headerItem = new GroupHeaderItem(page.total,
                        /*firstPos*/ itemList.size() + 1,
                        /*lastPos*/ itemList.size() + page.items.size());
        itemList.add(headerItem);

        addFileItems(itemList, page.items, headerItem);
        itemList.add(new DividerItem());
      }
    }

    return itemList;
  }

  private static void addFileItems(
          List<ListGroupItem> itemList, List<FileItem> fileItemList, GroupHeaderItem header) {
    for (int i = 0, size = fileItemList.size(); i < size; i++) {
      FileItem fileItem = fileItemList.get(i);
      itemList.add(new PictureGroupItem(fileItem, header));
    }
  }

}
