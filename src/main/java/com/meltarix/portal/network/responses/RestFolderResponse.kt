/*
 * One server folder with its attributes; folders holds its subfolders, so the tree nests
 * recursively.
 */
package com.meltarix.portal.network.responses

class RestFolderResponse(
    var id: String = "",
    var attribute: Attribute = Attribute(),
    var folders: RestFolderListResponse = RestFolderListResponse(),
) {
    class Attribute(var folderName: String = "", var folderPath: String = "", var folderType: String = "")
}
