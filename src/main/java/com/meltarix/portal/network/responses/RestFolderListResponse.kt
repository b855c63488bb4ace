package com.meltarix.portal.network.responses

/** The folder list of the mail REST server: one level of the folder tree. */
class RestFolderListResponse(var folder: List<RestFolderResponse> = emptyList())
