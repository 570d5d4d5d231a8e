/*
 * Subclass of the AIR AppEntry class that adds no members of its own.
 */
package ru.gov.norvenix;

import air.com.adobe.appentry.AppEntry;

public class AIRAppEntry extends AppEntry
{

}
