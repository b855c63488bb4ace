package com.meltarix.portal.model

/** An attachment from a file or content uri, or from the mail being forwarded. */
class GenericComposeAttachment : ComposeAttachment()
