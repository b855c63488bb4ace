package com.meltarix.portal.database.providers.clients

class VirtualFolderQueryProvider
