package com.meltarix.portal.database.providers.clients

/** Builds the queries of virtual folders for the mail provider client; handed out by the app module. */
class VirtualFolderQueryProvider
