package valdator.api.eventassistance.apidoc.notes;

public class EventAssistanceNotes {

	public final static String REMOVE = "Remove notes from the event list of the session user. In Swagger only one note can be removed. "
			+ "Removing additional notes, for each of the to be removed note, a new \"eaIdList\" as parameter with the id of the note as value must be set. ";

	public final static String UNREMOVE = "Un-Remove notes from the event list of the session user. In Swagger only one note can be unremoved. "
			+ "unremoving additional notes, for each of the to be unremoved note, a new \"eaIdList\" as parameter with the id of the note as value must be set. ";

	public final static String ADD = "Monitor objects to show changes or attached notes, not addressed to the user, of an object and its subobjects in the event assistance list."
			+ "Objects can be excluded from monitoring, too. An administrator can set objects to be monitored or excluded from monitoring for a defined user with the parameter \"user\".";

	public final static String DELETE = "Removing objects from the list of monitored or excluded from monitoring list. "
			+ "Changes and attached notes, not addressed to the user, on former monitored objects and its subobjects will not be shown in the event assistance list any more.";

	public final static String COUNT = "Returns the number of unreaded notes. Only notes where its mainobject is directly accessable by the session user are included. "
			+ "The first 100 unreaded notes are counted accurately. When more than 100 unreaded notes exists, the service stops counting and just returns 100.";
}
