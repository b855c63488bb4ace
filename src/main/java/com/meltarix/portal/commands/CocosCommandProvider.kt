/*
 * Declares an empty class with no members, constructor parameters or behavior.
 */
package com.meltarix.portal.commands

class CocosCommandProvider
