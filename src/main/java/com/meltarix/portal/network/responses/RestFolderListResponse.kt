/*
 * The server's folder list; RestFolderResponse nests one for subfolders.
 */
package com.meltarix.portal.network.responses

class RestFolderListResponse(var folder: List<RestFolderResponse> = emptyList())
