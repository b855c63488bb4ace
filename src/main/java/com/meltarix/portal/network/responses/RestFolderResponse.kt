package com.meltarix.portal.network.responses

/** One folder of the server's folder tree, with its sub-folders in [folders]. */
class RestFolderResponse(
    var id: String = "",
    var attribute: Attribute = Attribute(),
    var folders: RestFolderListResponse = RestFolderListResponse(),
) {
    /** The folder's name, its path in the tree and its type ("INBOX", "SENT", ... or "" for a plain folder). */
    class Attribute(var folderName: String = "", var folderPath: String = "", var folderType: String = "")
}
