/*
 * Checks the client's data layer against a local TestServer. Before each test the server serves
 * the configuration file and five reply files, and a Communicator is built on the server's base
 * URL. The first test reads pages into model objects in dependency order: facilities, modalities,
 * procedures, exams, then orders. The order matters because later objects are checked for identity
 * against earlier ones and against the Registry singleton. The other two tests check how a Message
 * splits a reply into areas and how PageReader encodes its parameters.
 */
package com.hs.erad.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hs.erad.model.BodyPart;
import com.hs.erad.model.Exam;
import com.hs.erad.model.Facility;
import com.hs.erad.model.Modality;
import com.hs.erad.model.ModalityInterface;
import com.hs.erad.model.Order;
import com.hs.erad.model.OrderStatus;
import com.hs.erad.model.Procedure;
import com.hs.util.PatientNameFormatter;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DataLayerTest {
	/**
	 * Rebuilt before each test and stopped after it, so no test sees another's pages or requests.
	 */
	TestServer server;
	Communicator communicator;

	@BeforeEach
	void start() throws Exception {
		server = new TestServer();
		// The path is relative, so it resolves against the working directory, which must be the
		// project root.
		server.page("properties.config", Files.readString(Paths.get("src/main/webapp/properties.config")));
		for (String name : new String[] { "facilities", "modalities", "procedures", "exams", "orders" })
			server.reply(name, name + ".txt");
		// The configuration page is registered first, and only then is the Communicator built with
		// that page's name.
		communicator = new Communicator(new URL(server.base()), "properties.config");
	}

	@AfterEach
	void stop() {
		server.stop();
	}

	/**
	 * Requests the page and passes the resulting Message to the builder for the given type. The
	 * tests index the returned list by position, so they rely on it keeping the reply's row order.
	 */
	private List read(String page, Class type) throws Exception {
		return communicator.getAbstractValues(communicator.request(page), communicator.getBuilder(type));
	}

	@Test
	void repliesBecomeRegisteredModelObjects() throws Exception {
		String base = server.base();
		List facilities = read(communicator.getFacilitiesPage(base, "c1"), Facility.class);
		Facility north = (Facility) facilities.get(0);
		assertEquals("North Clinic", north.getFacilityName());
		// Operating hours are counted in minutes since midnight: 07:00 is 7 * 60 = 420 and 19:00
		// is 19 * 60 = 1140.
		assertEquals(7 * 60, north.getOperatingFrom());
		assertEquals(19 * 60, north.getOperatingTo());
		// Consecutive facilities in the reply get positions exactly one apart.
		assertEquals(1, ((Facility) facilities.get(1)).getPosition() - north.getPosition());

		List modalities = read(communicator.getModalitiesPage(base, "c1"), ModalityInterface.class);
		ModalityInterface mri = (ModalityInterface) modalities.get(1);
		// assertSame requires the very instance built by the facility read, so facilities must be
		// read before modalities.
		assertSame(north, mri.getFacility());
		// absent hours fall back to the facility's
		assertEquals(north.getOperatingTo(), mri.getOperatingTo());

		List procedures = read(communicator.getProceduresPage(base, "c1"), Procedure.class);
		Procedure headCt = (Procedure) procedures.get(0);
		assertEquals(30, headCt.getProcedureDuration());
		assertEquals(true, headCt.mayBeBlocked());
		assertEquals(false, ((Procedure) procedures.get(1)).mayBeBlocked());

		List exams = read(communicator.getExamsPage(base, "c1"), Exam.class);
		Exam e4 = (Exam) exams.get(3);
		assertSame(mri, e4.getModality());
		assertSame(headCt, e4.getProcedure());
		// The exam's procedure takes 30 minutes but the exam itself takes 40, so the exam's
		// duration is not copied from its procedure.
		assertEquals(40, e4.getDuration());

		List orders = read(communicator.getOrdersPage(base, 0, 0, "c1"), Order.class);
		Order o1 = (Order) orders.get(0);
		// The order holds only an exam ID, and the Registry lookup must return the same instance
		// the exam read produced.
		assertSame(exams.get(0), Registry.getInstance().get(Exam.class, o1.getExamID()));
		assertEquals(OrderStatus.SCHEDULED, o1.getStatus());
		// Order durations are in milliseconds: 30 minutes is 30 * 60000 = 1,800,000.
		assertEquals(30 * 60000, o1.getDuration());
		assertEquals("Fasting", o1.getNote());
		assertEquals("Mr. John Q. Adams Jr.", PatientNameFormatter.formatLong(o1.getPatient().getPatientName()));
		// O1 takes its CT slot from 09:00 to 09:30, the length of its exam
		long start = o1.getScheduledStartTime();
		// A time 15 minutes after the start falls inside the 30-minute slot; 45 minutes after
		// falls outside it.
		assertTrue(o1.possiblyEquals(start + 15 * 60000, o1.getModality()));
		assertFalse(o1.possiblyEquals(start + 45 * 60000, o1.getModality()));
		// body part IDs equal but for case hash alike
		assertEquals(new BodyPart("HEAD", "Head").hashCode(), new BodyPart("head", "Head").hashCode());
		// no exam id: the exam is looked up by modality and procedure
		Order o2 = (Order) orders.get(1);
		assertEquals("E2", o2.getExamID());
		// The modality resolved for O2 is the one registered under "MR1".
		assertSame(Registry.getInstance().get(Modality.class, "MR1"), o2.getModality());
		Order pending = (Order) orders.get(2);
		// An unscheduled order reports a start time of 0.
		assertEquals(true, pending.isUnscheduled());
		assertEquals(0, pending.getScheduledStartTime());
	}

	@Test
	void messageKeepsDirectivesAndTables() throws Exception {
		// The reply mixes CRLF and LF line ends, a spaced "#Result = " directive, a two-line
		// warnings block, a table block with a row after its end marker, and an unknown directive.
		// The expected results are a trimmed result, both warnings, only the row inside the table
		// block, and empty strings for areas that are unset or set to nothing.
		server.page("check", "#Result = VALIDATEWARNINGS\r\n#Error=\n#ValidateWarnings=First\nSecond\n#ValidateWarningsEnd\n"
				+ "#Lists=A\tB\n#Columns=X\tY\n#Table=\n1\t2\n#Tableend\n3\t4\n#Bogus=1\n");
		Message message = communicator.request(server.base() + "check");
		assertEquals("VALIDATEWARNINGS", message.getResultArea());
		assertEquals(List.of("First", "Second"), message.getSchedulingWarnings());
		assertEquals("A\tB", message.getListsArea());
		assertEquals(List.of("1\t2"), message.getTableArea());
		assertEquals("", message.getErrorArea());
		assertEquals("", message.getServerTimeArea());

		// an escaped backslash escapes nothing after it, and a last line without LF counts
		server.page("tail", "#Error=C:\\\\dir\\\\file\n#Result=OK");
		message = communicator.request(server.base() + "tail");
		assertEquals("C:\\\\dir\\\\file", message.getErrorArea());
		assertEquals("OK", message.getResultArea());
	}

	@Test
	void pageReaderSendsItsParametersUrlEncoded() throws Exception {
		server.page("echo", "#Result=OK\n");
		// The arguments after the URL are name-value pairs, appended to the query the URL already
		// carries.
		Message message = PageReader.read(server.base() + "echo?context=c1", "list", "Urgent & late", "note", "größer");
		assertEquals("OK", message.getResultArea());
		// The space becomes "+", "&" becomes %26, and "ö" and "ß" become their UTF-8 bytes in
		// percent form.
		assertEquals(List.of("?context=c1&list=Urgent+%26+late&note=gr%C3%B6%C3%9Fer"), server.queries("echo"));
		// Looking up an ID the Registry does not hold gives null.
		assertNull(Registry.getInstance().get(Facility.class, "none"));
	}
}
