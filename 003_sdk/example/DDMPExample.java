import com.minedex.ddmp.sdk.client.DDMPClient;
import com.minedex.ddmp.sdk.client.Debugger;
import com.minedex.ddmp.sdk.event.EventParam;
import com.minedex.ddmp.sdk.event.EventResponse;
import com.minedex.ddmp.sdk.impl.EmailEvent;
import com.minedex.ddmp.sdk.model.DDMPProcess;
import com.minedex.ddmp.sdk.model.UserProfile;

/**
 * Runs EmailEvent in the Debugger as user u001, then starts a process and reads document rows
 * through DDMPClient, against the DDMP platform at args[0] (the README starts stubs/ddmp.py for it).
 */
public class DDMPExample {

    public static void main(String[] args) {
        Debugger debugger = new Debugger();
        debugger.init(args.length > 0 ? args[0] : "http://localhost:8070/", "demo-app", "demo-secret");
        debugger.setUser("u001");

        EventParam params = new EventParam();
        params.setValue("to", "lisi@ddmp.local");
        params.setValue("cc", "zhangsan@ddmp.local");
        params.setValue("content", "Leave approved");
        EventResponse response = debugger.run(new EmailEvent(), params);
        UserProfile user = (UserProfile) response.getData();
        System.out.println("EmailEvent ran as " + user.getUserName() + " <" + user.getEmail() + ">");

        DDMPClient client = DDMPClient.getInstance();
        DDMPProcess process = new DDMPProcess("leave").setUid(user.getUid());
        process.setValue("leave.days", 3);
        System.out.println("started process " + client.startProcess(process));
        System.out.println("edu rows " + client.getDocumentRows("edu", "edu_code,edu_name", "edu_code", "E02"));
    }
}
