/*
 * The attachment type built when the remote uri has neither special prefix.
 */
package com.meltarix.portal.model

class GenericComposeAttachment : ComposeAttachment()
