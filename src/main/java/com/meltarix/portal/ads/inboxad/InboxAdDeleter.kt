/*
 * Declares an empty class, with no members or behaviour.
 */
package com.meltarix.portal.ads.inboxad

class InboxAdDeleter
