package com.meltarix.portal.ads.inboxad

/** Removes inbox ads that the user deleted; handed to the delete operation. */
class InboxAdDeleter
